// Stand-in for the account SDK's com.xiaomi.accountsdk.account.data.ExtendedAuthToken (also imported as
// miui.net.ExtendedAuthToken): the account's auth token for a service as AccountManager hands it
// out, "serviceToken,security".
package com.xiaomi.accountsdk.account.data;

public class ExtendedAuthToken {
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /** null unless the text is "authToken,security" with both parts present. */
    public static ExtendedAuthToken parse(String plain) {
        if (plain == null) {
            return null;
        }
        String[] parts = plain.split(",");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return new ExtendedAuthToken(parts[0], parts[1]);
    }

    public String toPlain() {
        return authToken + "," + security;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtendedAuthToken && toPlain().equals(((ExtendedAuthToken) o).toPlain());
    }

    @Override
    public int hashCode() {
        return toPlain().hashCode();
    }
}
