/*
 * Activity holding one WebView with JavaScript on. onCreate reads the URL extra into
 * WebViewParams, installs the client from createWebViewClient, shows the view and loads the URL if
 * one is set. onDestroy destroys the view.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import base.BaseActivity;

import webclient.WebClientBase;
import webview.WebViewParams;

/**
 * Shows the web page named by the intent extra "com.miui.sdk.hybrid.extra.URL"; subclasses decide
 * how its navigation is handled.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewParams params = new WebViewParams(getIntent().getStringExtra(WebViewParams.EXTRA_URL));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Subclasses override createWebViewClient to swap the client; it runs in onCreate, before
        // anything loads.
        webView.setWebViewClient(createWebViewClient(this, params));
        setContentView(webView);
        // With no URL extra, the view stays blank.
        if (params.url != null) {
            webView.loadUrl(params.url);
        }
    }

    protected WebClientBase createWebViewClient(Context context, WebViewParams webViewParams) {
        return new WebClientBase(context, webViewParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
