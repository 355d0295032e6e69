/*
 * Shows JavaScript alerts from the license page as native dialogs, and closes the activity's
 * loading dialog once the page finishes loading.
 */
package com.miui.cloudservice.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import miuix.appcompat.app.AlertDialog;

class LicenseWebChromeClient extends WebChromeClient {
    final LicenseActivity activity;

    LicenseWebChromeClient(LicenseActivity licenseActivity) {
        this.activity = licenseActivity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result));
        dialog.setOnCancelListener(new JsAlertCancelListener(this, result));
        dialog.setOnKeyListener(new JsAlertKeyListener(this, result));
        dialog.show();
        // Returning true tells WebView the alert is handled here, so the JsResult must be settled
        // by one of the dialog's listeners.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress 100 marks a finished load; managed dialog id 0 is then removed from the
        // activity.
        if (newProgress == 100) {
            this.activity.removeDialog(0);
        }
    }
}
