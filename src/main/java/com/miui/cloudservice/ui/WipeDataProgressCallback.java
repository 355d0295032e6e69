/*
 * Handles the unsynced-count result for BrivaTorWipeDataConfirmActivity. It dismisses the progress
 * dialog, then passes the progress pairs and success flag to handleUnsyncedResult, and does
 * nothing once the activity is finishing or destroyed.
 */
package com.miui.cloudservice.ui;

import android.util.Pair;

import java.util.List;

class WipeDataProgressCallback implements BrivaTorWipeDataConfirmActivity.UnsyncedCountTask.UnsyncedCallback {

    final BrivaTorWipeDataConfirmActivity activity;

    WipeDataProgressCallback(BrivaTorWipeDataConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List<Pair<Integer, Integer>> progress, boolean success) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.dismissDialog(activity.progressDialog);
        activity.handleUnsyncedResult(progress, success);
    }
}
