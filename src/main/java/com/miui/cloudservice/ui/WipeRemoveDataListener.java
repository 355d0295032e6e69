/*
 * Handles the "remove data" choice of the wipe confirmation. It dismisses the dialog on the main
 * thread and finishes the activity with the REMOVE_DATA result.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import com.miui.cloudservice.util.UiUtils;

class WipeRemoveDataListener implements android.content.DialogInterface.OnClickListener {
    final BrivaTorWipeDataConfirmActivity activity;

    WipeRemoveDataListener(BrivaTorWipeDataConfirmActivity wipeDataConfirmActivity) {
        activity = wipeDataConfirmActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dismiss request is made before the activity finishes with its result.
        UiUtils.dismissOnMainThread(dialogInterface);
        activity.finishWithResult(BrivaTorWipeDataConfirmActivity.WipeResult.REMOVE_DATA);
    }
}
