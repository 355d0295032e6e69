/*
 * Handles the confirm button of the wipe-data confirmation dialog: dismisses the dialog on the
 * main thread, then opens BrivaTorMainActivity and closes the confirmation activity.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.miui.cloudservice.util.UiUtils;

class WipeDataConfirmClickListener implements DialogInterface.OnClickListener {
    final BrivaTorWipeDataConfirmActivity activity;

    WipeDataConfirmClickListener(BrivaTorWipeDataConfirmActivity brivaTorWipeDataConfirmActivity) {
        this.activity = brivaTorWipeDataConfirmActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        UiUtils.dismissOnMainThread(dialogInterface);
        this.activity.startActivity(new Intent(this.activity, BrivaTorMainActivity.class));
        // Finishing after startActivity removes the confirmation screen from the back stack, so
        // Back from the main screen does not return to it.
        this.activity.finish();
    }
}
