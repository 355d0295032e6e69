/*
 * Confirms the pending JavaScript alert result when the dialog's OK button is pressed, so the page
 * script that raised the alert can continue.
 */
package com.elrerel.sdk.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertConfirmListener implements DialogInterface.OnClickListener {

    final JsResult result;

    final MibiWebChromeClient chromeClient;

    AlertConfirmListener(MibiWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
