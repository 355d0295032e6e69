/*
 * Replaces the WebView's JavaScript alert with a native miuix dialog whose confirm, cancel and key
 * listeners each receive the page's JsResult.
 */
package com.miui.cloudservice.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GdprWebChromeClient extends WebChromeClient {
    final GDPRLicenseActivity activity;

    GdprWebChromeClient(GDPRLicenseActivity gDPRLicenseActivity) {
        activity = gDPRLicenseActivity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsConfirmListener(this,result));
        builder.setOnCancelListener(new JsCancelListener(this,result));
        builder.setOnKeyListener(new JsKeyListener(this,result));
        builder.show();
        // Returning true tells the WebView that the app handles the alert, so the page waits until
        // one of the listeners settles the JsResult.
        return true;
    }
}
