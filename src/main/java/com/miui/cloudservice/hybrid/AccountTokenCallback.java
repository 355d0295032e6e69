/*
 * Runs when the account manager answers a token request and loads the returned token, which is
 * itself a URL, into the host's web view.
 */
package com.miui.cloudservice.hybrid;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Loads the auto-login URL of a "weblogin:" token into the page.
 */
class AccountTokenCallback implements AccountManagerCallback<Bundle> {
    final CommonWebAppInterface host;

    AccountTokenCallback(CommonWebAppInterface host) {
        this.host = host;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult throws if the request failed or was cancelled. The catch below logs that
            // and leaves the page unchanged.
            String url = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            // The web view may already be gone when the callback runs, and an empty token loads
            // nothing.
            if (!TextUtils.isEmpty(url) && host.hybridView != null) {
                host.hybridView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.e("CommonWebAPPInterface", "Exception when get auto login url", e);
        }
    }
}
