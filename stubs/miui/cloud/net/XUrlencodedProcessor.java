// Stand-in for the maker's miui.cloud.net.XUrlencodedProcessor: sends a map of strings as an url-encoded form.
package miui.cloud.net;

import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.Map;

public class XUrlencodedProcessor implements XHttpClient.ISendDataProcessor {
    private final String charset;

    public XUrlencodedProcessor(String charset) {
        this.charset = charset;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + charset;
    }

    @Override
    @SuppressWarnings("unchecked")
    public byte[] processSendData(Object content) throws IOException {
        return SimpleRequest.encodeParams((Map<String, String>) content).getBytes(charset);
    }
}
