// Stand-in for the payment app's web page: a WebView that loads the intent's "url" and shows
// progress while a page loads; the SDK's own web clients (MibiWebViewClient, MibiWebChromeClient,
// AuthTokenCallback) handle its pages, alerts and web login.
package com.elrerel.sdk.web;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MibiWebActivity extends Activity {
    enum State {
        LOAD_ING, LOAD_FINISHED, LOGIN_ING, LOGIN_FINISHING, LOGIN_FINISHED
    }

    State state = State.LOAD_ING;
    boolean firstLoad = true;
    WebView webView;
    AccountManagerCallback<Bundle> authTokenCallback;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.setWebViewClient(new MibiWebViewClient(this));
        webView.setWebChromeClient(new MibiWebChromeClient(this));
        authTokenCallback = new AuthTokenCallback(this);
        progress = new ProgressBar(this);
        root.addView(webView);
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progress.setVisibility(View.GONE);
    }
}
