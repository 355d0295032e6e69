/*
 * Cancels the pending JavaScript alert when its dialog is cancelled, for example by the back key,
 * so the WebView stops waiting for an answer.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements android.content.DialogInterface.OnCancelListener {
    final LicenseWebChromeClient chromeClient;
    final JsResult result;

    JsAlertCancelListener(LicenseWebChromeClient licenseWebChromeClient, JsResult jsResult) {
        chromeClient = licenseWebChromeClient;
        result = jsResult;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        result.cancel();
    }
}
