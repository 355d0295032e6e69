/*
 * Handles keys for a dialog that shows a JavaScript alert. Back confirms the pending JsResult so
 * the page's script can continue, and the key is left unconsumed so the dialog still reacts to
 * Back.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class JsAlertKeyListener implements android.content.DialogInterface.OnKeyListener {
    final LicenseWebChromeClient chromeClient;
    final JsResult result;

    JsAlertKeyListener(LicenseWebChromeClient licenseWebChromeClient, JsResult jsResult) {
        chromeClient = licenseWebChromeClient;
        result = jsResult;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result.confirm();
            return false;
        }
        // Returning true consumes every other key, so it never reaches the dialog.
        return true;
    }
}
