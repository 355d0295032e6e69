/*
 * Links the WebView's window and dialog events to MibiWebActivity: a script closing the window
 * finishes the activity, and JavaScript alerts appear as native dialogs whose OK and cancel
 * actions settle the JsResult.
 */
package com.elrerel.sdk.web;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MibiWebChromeClient extends WebChromeClient {

    final MibiWebActivity activity;

    MibiWebChromeClient(MibiWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        this.activity.finish();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new AlertConfirmListener(this, result));
        builder.setOnCancelListener(new AlertCancelListener(this, result));
        builder.show();
        // Returning true tells the WebView the alert is handled here, so the page waits for the
        // JsResult rather than getting the default dialog.
        return true;
    }
}
