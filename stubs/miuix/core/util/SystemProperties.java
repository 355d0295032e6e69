// Stand-in for the maker's miuix.core.util.SystemProperties: reads Android's system properties.
package miuix.core.util;

public class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key, String defaultValue) {
        return android.os.SystemProperties.get(key, defaultValue);
    }
}
