/*
 * Handles the positive button of the sync alert. It records the positive choice, then enables sync
 * at once if an account exists, or starts adding an account first. In both cases the dialog is
 * dismissed on the main thread and the activity is finished.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.UiUtils;

import miui.accounts.ExtraAccountManager;

class SyncAlertPositiveListener implements android.content.DialogInterface.OnClickListener {
    final BrivaTorSyncAlertActivity activity;
    final Context context;

    SyncAlertPositiveListener(BrivaTorSyncAlertActivity alertActivity, Context context) {
        activity = alertActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        StatReporter.recordCountEvent("key_dialog_alert_sync_app", "value_positive");
        // With no account, sync is not enabled here; the add-account flow is started instead.
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            activity.addXiaomiAccount(context);
        } else {
            activity.enableSyncFromAlert(context);
        }
        // Dismissal and finish happen right after either call returns, without waiting for the
        // add-account flow to complete.
        UiUtils.dismissOnMainThread(dialogInterface);
        activity.finish();
    }
}
