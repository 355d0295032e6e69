package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the network error dialog closes it and the page, as OK does.
 */
class NetErrorDialogKeyListener implements DialogInterface.OnKeyListener {
    final WebAPPInterface host;

    NetErrorDialogKeyListener(WebAPPInterface host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        dialog.dismiss();
        if (host.activity != null) {
            host.finishWebViewPage();
        }
        return true;
    }
}
