// Stand-in for the maker's device feature reader: the device's feature file /system/etc/device_features/<device>.xml.
package miui.util;

import android.os.Build;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class FeatureParser {

    private static HashMap<String, Integer> sIntegers;

    public static synchronized int getInteger(String name, int defaultValue) {
        if (sIntegers == null) {
            sIntegers = readIntegers(new File("/system/etc/device_features", Build.DEVICE + ".xml"));
        }
        Integer value = sIntegers.get(name);
        return value != null ? value : defaultValue;
    }

    /** The <integer name="..">value</integer> entries of the file; none when it is missing or broken. */
    private static HashMap<String, Integer> readIntegers(File file) {
        HashMap<String, Integer> integers = new HashMap<>();
        if (!file.isFile()) {
            return integers;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "integer".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String text = parser.nextText();
                    if (name != null) {
                        integers.put(name, Integer.parseInt(text.trim()));
                    }
                }
            }
        } catch (Exception e) {
            integers.clear();
        }
        return integers;
    }
}
