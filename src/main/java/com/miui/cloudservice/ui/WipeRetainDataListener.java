/*
 * Handles the "retain data" choice of the wipe confirmation. It finishes the activity with the
 * RETAIN_DATA result without dismissing the dialog itself.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class WipeRetainDataListener implements android.content.DialogInterface.OnClickListener {
    final BrivaTorWipeDataConfirmActivity activity;

    WipeRetainDataListener(BrivaTorWipeDataConfirmActivity wipeDataConfirmActivity) {
        activity = wipeDataConfirmActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.finishWithResult(BrivaTorWipeDataConfirmActivity.WipeResult.RETAIN_DATA);
    }
}
