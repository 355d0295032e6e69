/*
 * Queries the account's cloud storage status in the background, saves it, and returns whether the
 * caller can treat the work as done. The shown job services run it on the shared single-thread
 * EXECUTOR, so their queries run one at a time. Subclasses turn the true or false result into a
 * reschedule decision. A stored per-account timestamp limits unforced runs to one query per day.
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
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Holds the application context rather than the context passed in.
     */
    public final Context appContext;

    public CloudQuotaQueryTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Boolean... boolArr) {
        boolean z = false;
        // The first argument is the force flag; missing it is a programming error, not a case for
        // retry.
        if (boolArr == null || boolArr.length == 0) {
            throw new IllegalArgumentException("param 'force' can not be empty");
        }
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this.appContext);
        if (xiaomiAccount == null) {
            miui.cloud.common.XLogger.logi("no account while query cloud quota");
            // Having no account counts as success, so the caller does not retry.
            return true;
        }
        boolean booleanValue = boolArr[0].booleanValue();
        long currentTimeMillis = System.currentTimeMillis();
        String str2 = xiaomiAccount.name;
        // Unless forced, query at most once a day
        if (booleanValue || Math.abs(currentTimeMillis - MemberStatusPrefs.getLastQueryCloudQuotaTime(this.appContext, str2, 0)) >= 86400000) {
            SyncStatusReporter.SyncStatusResult brivaTorStatusInfo = SyncStatusReporter.getBrivaTorStatusInfo(str2, null);
            SyncStatusReporter.saveStatusInfo(this.appContext, str2, brivaTorStatusInfo);
            // Success needs a non-null result with non-null statusInfo whose isSet() is false.
            // Only then is the timestamp advanced, so a failed query runs again on the next
            // unforced call; the default of 0 makes the first unforced call always query.
            if (!(brivaTorStatusInfo == null || brivaTorStatusInfo.statusInfo == null || brivaTorStatusInfo.isSet())) {
                z = true;
            }
            if (z) {
                MemberStatusPrefs.setLastQueryCloudQuotaTime(this.appContext, str2, currentTimeMillis);
            }
            return z;
        }
        miui.cloud.common.XLogger.logi("no need query");
        return true;
    }
}
