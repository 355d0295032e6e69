/*
 * Cancel hook for a JavaScript dialog shown by GdprWebChromeClient. Dismissing the dialog by
 * cancel cancels the pending JsResult, so the page's script gets its answer.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnCancelListener {
    final GdprWebChromeClient chromeClient;
    final JsResult result;

    JsCancelListener(GdprWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
