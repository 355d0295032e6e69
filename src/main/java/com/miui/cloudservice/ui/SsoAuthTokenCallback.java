/*
 * Account manager callback that reads the auth token from the finished request as a URL. It loads
 * that URL into whichever of the host's web view and hybrid view exist.
 */
package com.miui.cloudservice.ui;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Loads the auto-login URL of a "weblogin:" token into the page.
 */
class SsoAuthTokenCallback implements AccountManagerCallback<Bundle> {
    final WebAPPInterface host;

    SsoAuthTokenCallback(WebAPPInterface host) {
        this.host = host;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult throws when the request failed or was canceled; the catch below logs this
            // and leaves the page as it is.
            String url = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (host.webView != null) {
                host.webView.loadUrl(url);
            }
            if (host.hybridView != null) {
                host.hybridView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.e("WebAPPInterface", "Exception when get auto login url", e);
        }
    }
}
