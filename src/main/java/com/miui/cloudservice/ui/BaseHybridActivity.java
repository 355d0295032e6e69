/*
 * Builds a web page screen in onCreate and lets subclasses shape it through overridable hooks:
 * whether a signed-in account is required, the layout, the title bar, the web client and the
 * script interface. The steps run in a fixed order: the account check, the content view, the
 * WebView settings, client and interface, and only then the page load, so the page's scripts can
 * reach the interface from the start. The public on* methods report page loading and auto login;
 * by default they only log or count load errors.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.theme.HybridThemeActivity;

import jsbridge.BaseJsInterface;
import jsbridge.HybridJsBridge;

import logging.Logger;

import miui.accounts.ExtraAccountManager;

import miuix.hybrid.HybridView;

import web.BaseWebViewClient;

/**
 * A web page screen: shows the page whose URL its caller passes in the extra
 * "com.miui.sdk.hybrid.extra.URL", in the layout of getLayoutResId (its HybridView has the id
 * hybrid_view) or alone; subclasses pick the page's web client and script interface and hear of
 * its loading and auto login.
 */
public abstract class BaseHybridActivity extends HybridThemeActivity {
    protected HybridView hybridView;
    protected WebView webView;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected int loadErrorCount;
    protected Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = ExtraAccountManager.getXiaomiAccount(this);
        // When login is required and ExtraAccountManager finds no account, the screen closes
        // before any view is set up, so hybridView and webView stay null.
        if (isAccountLoginEnabled() && account == null) {
            Logger.e("BaseHybridActivity", "no account signed in, finish");
            finish();
            return;
        }
        int layout = getLayoutResId();
        // A layout id of 0, the default, means a bare HybridView fills the screen. Any other
        // layout must contain a HybridView with the id hybrid_view.
        if (layout != 0) {
            setContentView(layout);
            hybridView = findViewById(R.id.hybrid_view);
        } else {
            hybridView = new HybridView(this);
            setContentView(hybridView);
        }
        if (!isTitleBarEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        webView = hybridView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        HybridJsBridge bridge = new HybridJsBridge(this);
        webView.setWebViewClient(createWebClient(this, bridge));
        BaseJsInterface jsInterface = createJsBridge(this, account, webView, bridge);
        // The default createJsBridge returns null, so no object is exposed to the page's scripts
        // unless a subclass supplies one under the name HybridJsBridge.
        if (jsInterface != null) {
            webView.addJavascriptInterface(jsInterface, "HybridJsBridge");
        }
        String url = getIntent().getStringExtra("com.miui.sdk.hybrid.extra.URL");
        // With no URL extra, or an empty one, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            hybridView.loadUrl(url);
        }
    }

    protected boolean isAccountLoginEnabled() {
        return true;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected BaseJsInterface createJsBridge(Activity activity, Account account, WebView webView,
            HybridJsBridge hybridJsBridge) {
        return null;
    }

    protected BaseWebViewClient createWebClient(Context context, HybridJsBridge hybridJsBridge) {
        return new HybridWebViewClient(context, hybridJsBridge);
    }

    public String getWebViewPageType() {
        return getClass().getSimpleName();
    }

    public void onReceiveLoadUrlError() {
        // Only counts the failures; subclasses can read loadErrorCount.
        loadErrorCount++;
    }

    public void onFinishPageLoaded(Handler handler) {
    }

    public void onAccountAutoLoginStart() {
        Logger.i("BaseHybridActivity", "auto login start");
    }

    public void onAccountAutoLoginSuccess(String message) {
        Logger.i("BaseHybridActivity", "auto login success");
    }

    public void onAccountAutoLoginFailed(String message) {
        Logger.e("BaseHybridActivity", "auto login failed:", message);
    }

    public void onAccountAutoLoginCancel() {
        Logger.i("BaseHybridActivity", "auto login cancelled");
    }

    /**
     * The page's web client: reports the page's loading to its activity.
     */
    public static class HybridWebViewClient extends BaseWebViewClient {
        public HybridWebViewClient(Context context, HybridJsBridge hybridJsBridge) {
            super(context, hybridJsBridge);
        }
    }
}
