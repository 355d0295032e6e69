/*
 * Turns an AuthResult into one of two outcomes. Code 0 calls onSuccess; a null result calls
 * onError with -100 and no bundle; any other code passes the result's code, message and extra
 * bundle to onError.
 */
package com.xiaomi.xms.authconnect;

import android.os.Bundle;

public abstract class AuthCallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage, Bundle errorBundle);

    public void onResult(AuthResult result) {
        if (result == null) {
            onError(-100, "AuthResult is null", null);
        } else if (result.isSuccess()) {
            onSuccess();
        } else {
            onError(
                    result.getCode(),
                    result.getMessage(),
                    result.getExtraBundle()
            );
        }
    }
}
