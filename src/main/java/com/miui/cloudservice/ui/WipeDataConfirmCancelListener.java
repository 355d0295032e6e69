/*
 * Stops the activity's unsynced-data query when the dialog is cancelled, for example with back or
 * a touch outside it.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class WipeDataConfirmCancelListener implements DialogInterface.OnCancelListener {
    final BrivaTorWipeDataConfirmActivity activity;

    WipeDataConfirmCancelListener(BrivaTorWipeDataConfirmActivity brivaTorWipeDataConfirmActivity) {
        this.activity = brivaTorWipeDataConfirmActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelUnsyncedQuery();
    }
}
