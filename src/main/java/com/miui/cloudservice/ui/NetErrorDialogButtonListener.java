package com.miui.cloudservice.ui;

import android.content.DialogInterface;

/**
 * OK on the network error dialog closes the page that could not load.
 */
class NetErrorDialogButtonListener implements DialogInterface.OnClickListener {
    final WebAPPInterface host;

    NetErrorDialogButtonListener(WebAPPInterface host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (host.activity != null) {
            host.finishWebViewPage();
        }
    }
}
