/*
 * Looks up an account's cloud backup status on an AsyncTask background thread. On tablets it
 * returns STATUS_UNAVAILABLE without querying.
 */
package com.miui.cloudservice.model.account;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.CloudBackupUtils;

import miui.os.Build;

public class QueryCloudBackupStatusTask extends AsyncTask<Void, Void, BackupStatus> {
    private Context appContext;
    private Account account;
    public QueryCloudBackupStatusTask(Context context, Account account) {
        // Keeping the application context means a pending task does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected BackupStatus doInBackground(Void... params) {
        if (Build.IS_TABLET) {
            return BackupStatus.STATUS_UNAVAILABLE;
        }
        return CloudBackupUtils.getBackupStatus(appContext, account);
    }
}
