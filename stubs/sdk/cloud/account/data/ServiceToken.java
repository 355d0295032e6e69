// Stand-in for the account SDK's sdk.cloud.account.data.ServiceToken: a service's auth token as
// AccountManager hands it out, "serviceToken,security" (see ExtendedAuthToken).
package sdk.cloud.account.data;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

public class ServiceToken {
    public final String serviceToken;
    public final String securityToken;

    private ServiceToken(String serviceToken, String securityToken) {
        this.serviceToken = serviceToken;
        this.securityToken = securityToken;
    }

    public static ServiceToken parse(String plain) {
        ExtendedAuthToken token = ExtendedAuthToken.parse(plain);
        return token == null ? null : new ServiceToken(token.authToken, token.security);
    }
}
