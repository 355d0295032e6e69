/*
 * Receives the account manager's answer to a web login token request, then loads the returned
 * token into the activity's WebView as a URL.
 */
package com.elrerel.sdk.web;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {

    final MibiWebActivity activity;

    AuthTokenCallback(MibiWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        // A failure from getResult, such as cancellation or an authentication error, is only
        // logged, and an empty token is skipped; both leave the WebView on its current page.
        try {
            String stsUrl = future.getResult().getString("authtoken");
            if (!TextUtils.isEmpty(stsUrl)) {
                this.activity.webView.loadUrl(stsUrl);
            }
        } catch (Exception e) {
            Log.e("MibiWebActivity", "load stsUrl failed", e);
        }
    }
}
