/*
 * Stops the activity's backup query when the user cancels the dialog, for example with back or a
 * touch outside it.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class WipeDataCancelListener implements DialogInterface.OnCancelListener {
    final BrivaTorWipeDataConfirmActivity activity;

    WipeDataCancelListener(BrivaTorWipeDataConfirmActivity brivaTorWipeDataConfirmActivity) {
        this.activity = brivaTorWipeDataConfirmActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelBackupQuery();
    }
}
