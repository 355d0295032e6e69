/*
 * Dismisses the network error dialog when its button is clicked.
 */
package com.miui.cloudservice.hybrid;

import android.content.DialogInterface;

/**
 * Closes the network error dialog.
 */
class NetErrorDialogConfirmListener implements DialogInterface.OnClickListener {
    final CommonWebAppInterface host;

    NetErrorDialogConfirmListener(CommonWebAppInterface host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing lets any dismiss listener set on the dialog run.
        dialog.dismiss();
    }
}
