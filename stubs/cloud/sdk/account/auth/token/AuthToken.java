// Stand-in for the account SDK's cloud.sdk.account.auth.token.AuthToken: a service's auth token as
// AccountManager hands it out, "serviceToken,security" (see ExtendedAuthToken).
package cloud.sdk.account.auth.token;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

public class AuthToken {
    public final String serviceToken;
    public final String security;

    private AuthToken(String serviceToken, String security) {
        this.serviceToken = serviceToken;
        this.security = security;
    }

    public static AuthToken parse(String plain) {
        ExtendedAuthToken token = ExtendedAuthToken.parse(plain);
        return token == null ? null : new AuthToken(token.authToken, token.security);
    }
}
