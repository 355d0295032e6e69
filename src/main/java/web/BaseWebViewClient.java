/*
 * Passes a hybrid page's load errors and login requests to the activity held by the bridge. A
 * login request takes the account from ExtraAccountManager and asks AccountManager for a token
 * whose type is "weblogin:" plus the page's args. It then loads the returned string as a URL in
 * the same web view and reports start, success, failure or cancel to the activity.
 */
package web;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jsbridge.HybridJsBridge;

import miui.accounts.ExtraAccountManager;

/**
 * Web client of a hybrid page: reports load errors to the page's activity, and answers a login
 * request of the page with the account's auto-login URL (its "weblogin:" token).
 */
public class BaseWebViewClient extends WebViewClient {
    protected final Context context;
    protected final HybridJsBridge bridge;

    public BaseWebViewClient(Context context, HybridJsBridge bridge) {
        this.context = context;
        this.bridge = bridge;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        bridge.activity.onReceiveLoadUrlError();
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        // Without an account the failure is reported at once, so no start callback is sent and no
        // token is requested.
        if (xiaomiAccount == null) {
            bridge.activity.onAccountAutoLoginFailed("no account");
            return;
        }
        bridge.activity.onAccountAutoLoginStart();
        // A null activity and notifyAuthFailure false mean no sign-in screen is shown; the null
        // handler runs the callback on the main thread, where loadUrl may be called.
        AccountManager.get(context).getAuthToken(xiaomiAccount, "weblogin:" + args, null, false,
                future -> onAutoLoginToken(view, future), null);
    }

    private void onAutoLoginToken(WebView view, AccountManagerFuture<Bundle> future) {
        try {
            String url = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            // A missing or empty token counts as a failure instead of loading a blank address.
            if (TextUtils.isEmpty(url)) {
                bridge.activity.onAccountAutoLoginFailed("no auto login url");
                return;
            }
            view.loadUrl(url);
            bridge.activity.onAccountAutoLoginSuccess(url);
        } catch (OperationCanceledException e) {
            bridge.activity.onAccountAutoLoginCancel();
        } catch (Exception e) {
            bridge.activity.onAccountAutoLoginFailed(e.toString());
        }
    }
}
