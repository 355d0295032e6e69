/*
 * Holds the outcome of an auth request: a code, a message, an optional extra bundle and the
 * request params echoed back. Code 0 means success. The factory methods produce -100 for errors
 * and -110 for timeouts, while fromBundle takes whatever code the service sent.
 */
package com.xiaomi.xms.authconnect;

import android.os.Bundle;

public class AuthResult {
    private final int code;
    private final String message;
    private final Bundle extraBundle;
    private final Bundle authParams;

    private AuthResult(int code, String message, Bundle extraBundle, Bundle authParams) {
        this.code = code;
        this.message = message;
        this.extraBundle = extraBundle;
        this.authParams = authParams;
    }

    static AuthResult fromBundle(Bundle bundle) {
        if (bundle == null) {
            return new AuthResult(-100, "Empty object.",
                    null, null);
        } else {
            // getInt returns 0 when result_code is absent, so such a bundle reads as success.
            int code = bundle.getInt("result_code");
            String message = bundle.getString("result_msg");
            Bundle extraBundle = bundle.getBundle("result_extra_bundle");
            Bundle authParams = bundle.getBundle("result_auth_params");
            return new AuthResult(code, message, extraBundle, authParams);
        }
    }

    static AuthResult timeout(String message, Bundle authParams) {
        return new AuthResult(-110, message, null, authParams);
    }

    static AuthResult error(String message, Bundle extraBundle, Bundle authParams) {
        return new AuthResult(-100, message, extraBundle, authParams);
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        // Returns "" when no params bundle came back, and getString gives null if that bundle
        // lacks package_name.
        return authParams == null ? "" : authParams.getString("package_name");
    }

    public long getScope() {
        // 0 when no params bundle came back or when it has no scope.
        return authParams == null ? 0L : authParams.getLong("scope");
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "AuthResult{" +
                "code=" + code +
                ", message=" + message +
                ", extraBundle=" + extraBundle +
                ", authParams=" + authParams +
                '}';
    }
}
