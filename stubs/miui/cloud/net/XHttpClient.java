// Stand-in for the maker's HTTP client miui.cloud.net.XHttpClient: synchronous GET/POST through the
// account SDK's SimpleRequest (so to the local cloud server), with pluggable processors that encode
// what is sent and decode what comes back. Errors are returned in the response, not thrown.
package miui.cloud.net;

import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The receive processor gets an empty header map and a body re-encoded from a UTF-8 string, so raw
 * response bytes are not kept. Only code 200 fills content, and a null headers map ends up in
 * error.
 */
public class XHttpClient {

    public interface ISendDataProcessor {
        String getContentType();

        byte[] processSendData(Object content) throws IOException;
    }

    public interface IReceiveDataProcessor {
        Object processReceivedData(InputStream in) throws IOException;
    }

    public interface DataProcessorFactor {
        ISendDataProcessor getSendDataProcessor(String charset, Object content);

        IReceiveDataProcessor getReceiveDataProcessor(Map<String, List<String>> headers, InputStream in);
    }

    public interface IUserAgentNameProvider {
        String getUserAgent();
    }

    public static class HttpResponse {
        public int stateCode;
        public Object content;
        public Exception error;
    }

    private DataProcessorFactor factor;
    private IUserAgentNameProvider userAgentProvider;

    public void setDataProcessorFactor(DataProcessorFactor factor) {
        this.factor = factor;
    }

    public void setUserAgentNameProvider(IUserAgentNameProvider provider) {
        this.userAgentProvider = provider;
    }

    public HttpResponse syncGet(String url, Map<String, List<String>> headers) {
        return execute("GET", url, headers, null);
    }

    public HttpResponse syncPost(String url, Map<String, List<String>> headers, Object content) {
        return execute("POST", url, headers, content);
    }

    private HttpResponse execute(String method, String url, Map<String, List<String>> headers, Object content) {
        HttpResponse response = new HttpResponse();
        try {
            Map<String, String> flat = new HashMap<>();
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                flat.put(e.getKey(), String.join(",", e.getValue()));
            }
            if (userAgentProvider != null) {
                flat.put("User-Agent", userAgentProvider.getUserAgent());
            }
            byte[] body = null;
            String contentType = null;
            if (content != null) {
                ISendDataProcessor send = factor.getSendDataProcessor("utf-8", content);
                body = send.processSendData(content);
                contentType = send.getContentType();
            }
            SimpleRequest.StringContent result = SimpleRequest.send(method, url, null, null, flat,
                    body, contentType, null);
            response.stateCode = result.getCode();
            if (result.getCode() == 200) {
                InputStream in = new ByteArrayInputStream(result.getBody().getBytes(StandardCharsets.UTF_8));
                response.content = factor.getReceiveDataProcessor(new HashMap<>(), in).processReceivedData(in);
            }
        } catch (Exception e) {
            response.error = e;
        }
        return response;
    }
}
