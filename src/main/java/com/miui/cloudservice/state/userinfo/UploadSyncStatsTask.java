/*
 * Uploads the account's sync status report at most once a day. It builds the status JSON, passes
 * it to SyncStatusReporter.getBrivaTorStatusInfo, and records the time in MemberStatusPrefs only
 * when the reply counts as an upload. No account, or an upload within the last day, yields true;
 * otherwise the result says whether the upload counted.
 */
package com.miui.cloudservice.state.userinfo;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.SyncStatusReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class UploadSyncStatsTask extends AsyncTask<Void, Void, Boolean> {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final long ONE_DAY_MILLIS = 24L * 1000 * 3600;

    public final Context appContext;

    public UploadSyncStatsTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(appContext);
        if (xiaomiAccount == null) {
            XLogger.logi("no account while upload sync stats");
            return true;
        }

        long now = System.currentTimeMillis();
        String userId = xiaomiAccount.name;
        // As in QueryMemberInfoTask, the default of 0 makes a first run upload, and a stored time
        // in the future is measured by its absolute distance.
        if (Math.abs(now - MemberStatusPrefs.getLastUploadSyncStatsTime(appContext, userId, 0))
                < ONE_DAY_MILLIS) {
            XLogger.logi("no need upload");
            return true;
        }

        SyncStatusReporter.SyncStatusResult syncStatusResult =
                SyncStatusReporter.getBrivaTorStatusInfo(userId,
                        SyncStatusReporter.getSyncStatusJson(userId, appContext));

        // The upload counts only when a result with statusInfo comes back and isSet() is false.
        // Any other case returns false, so the periodic job asks to be rescheduled and no time is
        // recorded.
        boolean upload = syncStatusResult != null
                && syncStatusResult.statusInfo != null
                && !syncStatusResult.isSet();

        if (upload) {
            MemberStatusPrefs.setLastUploadSyncStatsTime(appContext, userId, now);
        }
        return upload;
    }
}
