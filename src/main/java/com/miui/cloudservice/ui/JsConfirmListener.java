/*
 * Positive-button hook for a JavaScript dialog shown by GdprWebChromeClient. The click confirms
 * the pending JsResult, whichever button index is reported.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmListener implements DialogInterface.OnClickListener {
    final GdprWebChromeClient chromeClient;
    final JsResult result;

    JsConfirmListener(GdprWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
