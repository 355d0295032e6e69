/*
 * Handles the negative button of the sync alert. It records the negative choice, dismisses the
 * dialog on the main thread and closes the activity without changing sync.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.UiUtils;

class SyncAlertNegativeListener implements android.content.DialogInterface.OnClickListener {
    final BrivaTorSyncAlertActivity activity;

    SyncAlertNegativeListener(BrivaTorSyncAlertActivity alertActivity) {
        activity = alertActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        StatReporter.recordCountEvent("key_dialog_alert_sync_app", "value_negative");
        UiUtils.dismissOnMainThread(dialogInterface);
        // The activity is finished right after the dismiss request, so nothing else on this screen
        // runs after this choice.
        activity.finish();
    }
}
