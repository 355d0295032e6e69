// Stand-in for the payment SDK's login callback, which its transition page hands to the account
// step through a proxy (com.elrerel.sdk.app.LoginResultHandler matches the methods by name).
package com.elrerel.sdk.account;

import android.os.Bundle;

public interface LoginCallback {
    void onSuccess(String account, Bundle result);

    void onFailed(String account, int code, String message, Bundle result);
}
