/*
 * Drives the activity's load and login states from WebView callbacks. A plain load starts in
 * LOAD_ING, shows progress when a page starts, and moves to LOAD_FINISHED when it ends, clearing
 * firstLoad. A login request for the accepted realm sets LOGIN_ING and asks the account provider
 * for a token. The next page start moves to LOGIN_FINISHING, and the end of that page moves to
 * LOGIN_FINISHED.
 */
package com.elrerel.sdk.web;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrerel.sdk.IMibiAccountProvider;
import com.elrerel.sdk.account.AccountProviderHolder;

class MibiWebViewClient extends WebViewClient {

    final MibiWebActivity activity;

    MibiWebViewClient(MibiWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.activity.state == MibiWebActivity.State.LOGIN_FINISHING) {
            this.activity.state = MibiWebActivity.State.LOGIN_FINISHED;
            // Progress is hidden 500 ms later by LoginFinishTask, not at once.
            this.activity.webView.postDelayed(new LoginFinishTask(this), 500);
        } else if (this.activity.state == MibiWebActivity.State.LOAD_ING) {
            this.activity.hideProgress();
            this.activity.state = MibiWebActivity.State.LOAD_FINISHED;
            this.activity.firstLoad = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.activity.state == MibiWebActivity.State.LOAD_ING) {
            this.activity.showProgress();
        } else if (this.activity.state == MibiWebActivity.State.LOGIN_ING) {
            this.activity.state = MibiWebActivity.State.LOGIN_FINISHING;
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (TextUtils.equals(realm, "com.xiaomi")) {
            // A login request before the first page has finished loading closes the screen
            if (this.activity.firstLoad) {
                this.activity.finish();
                return;
            }
            IMibiAccountProvider accountManager = AccountProviderHolder.get();
            // With no provider, the request is ignored and the state is left unchanged.
            if (accountManager != null) {
                this.activity.state = MibiWebActivity.State.LOGIN_ING;
                Account[] accounts = accountManager.getAccountsByType(realm);
                if (accounts.length != 0) {
                    this.activity.showProgress();
                    // The first account is used, and the token type is weblogin: followed by the
                    // WebView's args; authTokenCallback receives the result and loads it as a URL.
                    accountManager.getAuthToken(accounts[0], new StringBuilder().append("weblogin:").append(args).toString(), null, this.activity, this.activity.authTokenCallback, null);
                }
            }
        }
    }
}
