package com.miui.cloudservice.hybrid;

import android.content.DialogInterface;

/**
 * Once the network error dialog is gone, the page that could not load is closed.
 */
class NetErrorDialogCloseListener implements DialogInterface.OnDismissListener {
    final CommonWebAppInterface host;

    NetErrorDialogCloseListener(CommonWebAppInterface host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (host.activity != null) {
            host.finishWebViewPage();
        }
    }
}
