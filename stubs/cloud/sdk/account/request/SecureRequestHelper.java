// Stand-in for the account SDK's cloud.sdk.account.request.SecureRequestHelper: the account SDK's
// SecureRequest under another name, reporting a refused token as PermissionException.
package cloud.sdk.account.request;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.Map;

public class SecureRequestHelper {
    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            PermissionException {
        try {
            return SecureRequest.postAsMap(url, params, cookies, readBody, security);
        } catch (AuthenticationFailureException e) {
            throw new PermissionException(e.getMessage());
        }
    }
}
