// Stand-in for the account SDK's plain request helper sdk.cloud.net.http.HttpRequester: the account
// SDK's SimpleRequest under another name, reporting a refused token as PermissionException.
package sdk.cloud.net.http;

import cloud.sdk.account.request.PermissionException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.Map;

public class HttpRequester {
    public static class Response {
        private final SimpleRequest.StringContent content;

        Response(SimpleRequest.StringContent content) {
            this.content = content;
        }

        public String getResponseString() {
            return content.getBody();
        }
    }

    public static Response request(String url, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, boolean readBody, Integer timeout)
            throws IOException, AccessDeniedException, PermissionException {
        try {
            return new Response(SimpleRequest.getAsString(url, params, cookies, headers, readBody, timeout));
        } catch (AuthenticationFailureException e) {
            throw new PermissionException(e.getMessage());
        }
    }
}
