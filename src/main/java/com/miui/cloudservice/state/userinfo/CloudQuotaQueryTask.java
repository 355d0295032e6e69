/*
 * Fetches and stores the account's cloud storage status on a background thread, at most once a day
 * unless forced. The one Boolean parameter is the force flag. The Boolean result tells the
 * job-bound subclasses whether to ask for a retry. Runs with no account, or skipped by the
 * throttle, report success.
 */
package com.miui.cloudservice.state.userinfo;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.SyncStatusReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;

public class CloudQuotaQueryTask extends AsyncTask<Boolean, Void, Boolean> {
    /**
     * This is one shared single-thread executor, so the immediate and periodic quota tasks never
     * run at the same time.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final Context appContext;

    public CloudQuotaQueryTask(Context context) {
        // Keeps only the application context, so the task holds no reference to the component that
        // created it.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        boolean succeeded = false;
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("param 'force' can not be empty");
        }
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this.appContext);
        if (xiaomiAccount == null) {
            miui.cloud.common.XLogger.logi("no account while query cloud quota");
            return true;
        }
        boolean force = params[0];
        // A stored default of 0 (never queried) makes the difference huge, so the first run always
        // fetches. Math.abs also throttles when the saved time lies ahead of the clock by less
        // than a day.
        long currentTimeMillis = System.currentTimeMillis();
        String userId = xiaomiAccount.name;
        // Unless forced, query at most once a day
        if (force || Math.abs(currentTimeMillis - MemberStatusPrefs.getLastQueryCloudQuotaTime(this.appContext, userId, 0)) >= 86400000) {
            SyncStatusReporter.SyncStatusResult brivaTorStatusInfo = SyncStatusReporter.getBrivaTorStatusInfo(userId, null);
            SyncStatusReporter.saveStatusInfo(this.appContext, userId, brivaTorStatusInfo);
            // Success needs a non-null result with non-null statusInfo and isSet() returning
            // false. The result is saved before this check regardless of the outcome.
            if (!(brivaTorStatusInfo == null || brivaTorStatusInfo.statusInfo == null || brivaTorStatusInfo.isSet())) {
                succeeded = true;
            }
            if (succeeded) {
                // Only a successful fetch moves the timestamp forward, so a failed one is tried
                // again on the next run instead of waiting a day.
                MemberStatusPrefs.setLastQueryCloudQuotaTime(this.appContext, userId, currentTimeMillis);
            }
            return succeeded;
        }
        miui.cloud.common.XLogger.logi("no need query");
        return true;
    }
}
