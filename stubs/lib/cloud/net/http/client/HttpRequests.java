// Stand-in for the maker's HTTP helper lib.cloud.net.http.client.HttpRequests: GET and POST with the
// caller's cookie header and body codec through the account SDK's SimpleRequest (so to the local
// cloud server); an error status comes back as EncryptionException with that status.
package lib.cloud.net.http.client;

import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lib.cloud.net.codec.StringCodec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import sdk.cloud.base.crypto.EncryptionException;

public class HttpRequests {

    public static String getAsString(String url, Header cookie, StringCodec codec)
            throws IOException, EncryptionException {
        return send("GET", url, null, null, cookie, codec);
    }

    public static String postAsString(String url, HttpEntity entity, Header cookie, StringCodec codec)
            throws IOException, EncryptionException {
        Header type = entity.getContentType();
        return send("POST", url, EntityUtils.toString(entity, "UTF-8"),
                type == null ? "text/plain; charset=utf-8" : type.getValue(), cookie, codec);
    }

    private static String send(String method, String url, String body, String contentType, Header cookie,
            StringCodec codec) throws IOException, EncryptionException {
        Map<String, String> headers = new HashMap<>();
        if (cookie != null) {
            headers.put(cookie.getName(), cookie.getValue());
        }
        SimpleRequest.StringContent content = SimpleRequest.send(method, url, null, null, headers,
                body == null ? null : codec.encode(body).getBytes("UTF-8"), contentType, null);
        if (content.getCode() != 200) {
            throw new EncryptionException(content.getCode(), "HTTP status " + content.getCode());
        }
        return codec.decode(content.getBody());
    }
}
