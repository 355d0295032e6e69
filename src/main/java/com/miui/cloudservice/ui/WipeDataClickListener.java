/*
 * Routes the two wipe-confirm buttons. On MIUI UI each button starts a query on the activity
 * before anything is decided; elsewhere the matching result is returned at once.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.util.CloudHelper;

class WipeDataClickListener implements android.view.View.OnClickListener {
    final BrivaTorWipeDataConfirmActivity activity;

    WipeDataClickListener(BrivaTorWipeDataConfirmActivity wipeDataConfirmActivity) {
        activity = wipeDataConfirmActivity;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the activity's button fields; any other view is
        // ignored.
        if (view == activity.retainButton) {
            if (CloudHelper.isMiuiUi()) {
                activity.startBackupQuery();
            } else {
                activity.finishWithResult(BrivaTorWipeDataConfirmActivity.WipeResult.RETAIN_DATA);
            }
        } else if (view == activity.removeButton) {
            if (CloudHelper.isMiuiUi()) {
                activity.startUnsyncedQuery();
            } else {
                activity.finishWithResult(BrivaTorWipeDataConfirmActivity.WipeResult.REMOVE_DATA);
            }
        }
    }
}
