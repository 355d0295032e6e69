/*
 * Button handler that answers a JavaScript dialog from the web page by calling confirm on the
 * stored JsResult, so the page script waiting on that dialog can continue.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {
    final LicenseWebChromeClient client;
    final JsResult result;

    JsConfirmClickListener(LicenseWebChromeClient licenseWebChromeClient, JsResult jsResult) {
        this.client = licenseWebChromeClient;
        this.result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.result.confirm();
    }
}
