/*
 * Handles the end of the add-account request started from the sync alert. Sync is enabled only
 * when the result bundle has booleanResult set to true; any failure is just logged.
 */
package com.miui.cloudservice.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

class SyncAlertAddAccountCallback implements AccountManagerCallback<Bundle> {
    final BrivaTorSyncAlertActivity activity;
    final Context context;

    SyncAlertAddAccountCallback(BrivaTorSyncAlertActivity alertActivity, Context context1) {
        activity = alertActivity;
        context = context1;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            // getResult throws if the request was cancelled or failed. The catch below turns that
            // into a log line, so a failed add leaves sync untouched.
            Bundle result = accountManagerFuture.getResult();
            // A null bundle or a missing key counts as false, so sync is not enabled.
            if (result != null && result.getBoolean("booleanResult", false)) {
                activity.enableSyncFromAlert(context);
            }
        } catch (Exception e) {
            Log.e("BrivaTorSyncAlertActivity", "Exception when add account", e);
        }
    }
}
