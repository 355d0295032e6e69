/*
 * Cancels the pending JavaScript alert result when its dialog is dismissed without pressing OK, so
 * the page script waiting on the alert can continue.
 */
package com.elrerel.sdk.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertCancelListener implements DialogInterface.OnCancelListener {

    final JsResult result;

    final MibiWebChromeClient chromeClient;

    AlertCancelListener(MibiWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
