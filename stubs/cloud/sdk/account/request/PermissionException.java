// Stand-in for the account SDK's cloud.sdk.account.request.PermissionException (also imported from
// sdk.cloud.net.http and sdk.cloud.service.exception): the server refused the service token (HTTP 401).
package cloud.sdk.account.request;

import com.xiaomi.accountsdk.request.AuthenticationFailureException;

public class PermissionException extends AuthenticationFailureException {
    public PermissionException(String message) {
        super(message);
    }
}
