// Stand-in for the maker's miui.cloud.net.XJSONProcessor: reads an answer as a JSON object.
package miui.cloud.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class XJSONProcessor implements XHttpClient.IReceiveDataProcessor {
    private final String charset;

    public XJSONProcessor(String charset) {
        this.charset = charset;
    }

    @Override
    public Object processReceivedData(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        try {
            return new JSONObject(out.toString(charset));
        } catch (JSONException e) {
            throw new IOException("answer is not JSON", e);
        }
    }
}
