/*
 * Background task that runs in two steps. doInBackground fetches, blocking, a token of type
 * "weblogin:" plus the page key for the named account. onPostExecute, on the main thread, stores
 * the token in the host's urlCache under the original URL and loads it when reload is set.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.ref.WeakReference;

/**
 * Gets the account's auto-login URL for a page (its "weblogin:" token), keeps it in the URL cache
 * and, when asked to, loads it.
 */
class SsoUrlLoadTask extends AsyncTask<Pair<String, String>, Void, String> {
    /**
     * The host is held weakly so a pending task does not keep it alive; both steps end quietly
     * once it is gone.
     */
    private final WeakReference<WebAPPInterface> hostRef;
    private final String url;
    private final boolean reload;

    SsoUrlLoadTask(WebAPPInterface host, String url, boolean reload) {
        this.hostRef = new WeakReference<>(host);
        this.url = url;
        this.reload = reload;
    }

    @Override
    protected String doInBackground(Pair<String, String>... params) {
        WebAPPInterface host = hostRef.get();
        if (host == null || host.activity == null) {
            return null;
        }
        try {
            // params[0] carries the account name first and the page key second. With
            // notifyAuthFailure true, the account manager posts a notification instead of
            // prompting.
            return AccountManager.get(host.activity).blockingGetAuthToken(
                    new Account(params[0].first, "com.xiaomi"), "weblogin:" + params[0].second, true);
        } catch (Exception e) {
            Log.e("WebAPPInterface", "Exception when get sso url", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String ssoUrl) {
        WebAPPInterface host = hostRef.get();
        if (host == null || TextUtils.isEmpty(ssoUrl)) {
            return;
        }
        host.urlCache.put(url, ssoUrl);
        if (reload) {
            if (host.webView != null) {
                host.webView.loadUrl(ssoUrl);
            }
            if (host.hybridView != null) {
                host.hybridView.loadUrl(ssoUrl);
            }
        }
    }
}
