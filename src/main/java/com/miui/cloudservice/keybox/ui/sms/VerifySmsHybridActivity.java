/*
 * Web view screen for SMS verification in which a PinVerifier gets the first look at each
 * navigation. onCreate builds the verifier from the local_pin and appId extras, and a progress
 * dialog showing the smsVerifyProgress text. createWebViewClient installs HybridWebViewClient,
 * which asks the verifier before the base client handles a URL. onDestroy releases the verifier.
 */
package com.miui.cloudservice.keybox.ui.sms;

import webview.WebViewParams;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.WebViewActivity;

import dialogs.DialogFactory;

import miuix.appcompat.app.ProgressDialog;

import pin.LocalPin;

import pinverify.PinVerifier;

import webclient.WebClientBase;

public class VerifySmsHybridActivity extends WebViewActivity {
    private PinVerifier pinVerifier;
    private ProgressDialog progressDialog;

    @Override
    protected WebClientBase createWebViewClient(Context context, WebViewParams webViewParams) {
        return new HybridWebViewClient(context, webViewParams);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        pinVerifier = new PinVerifier(this, (LocalPin) intent.getParcelableExtra("local_pin"),
                intent.getStringExtra("appId"));
        progressDialog = DialogFactory.createProgressDialog(this,
                getResources().getString(R.string.smsVerifyProgress));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The verifier exists only once onCreate has assigned it, hence the null check before
        // release.
        if (pinVerifier != null) {
            pinVerifier.release();
        }
    }

    /**
     * Accessor the inner web client uses to reach the verifier.
     */
    static PinVerifier getPinVerifier(VerifySmsHybridActivity verifySmsHybridActivity) {
        return verifySmsHybridActivity.pinVerifier;
    }

    /**
     * Public getter for the dialog built in onCreate; no code in this class shows it.
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public class HybridWebViewClient extends ClientImpl {
        public HybridWebViewClient(Context context, WebViewParams webViewParams) {
            super(context, webViewParams);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (getPinVerifier(VerifySmsHybridActivity.this).interceptUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
