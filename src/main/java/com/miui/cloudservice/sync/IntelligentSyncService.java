/*
 * Keeps sync providers fresh by requesting a sync for each provider whose last attempt is more
 * than a day old or which has no status at all. scheduleJob runs such a pass at once and registers
 * one persisted periodic job under a fixed ID, unless that job is already pending. Each run of the
 * job repeats the pass in onStartJob. A pass needs a signed-in account and ready sync conditions,
 * and it skips providers with auto sync off or a sync already running.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.miui.cloudservice.sync2.SyncConditions;

import app.sync.util.ProviderFilters;
import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.content.MiCloudSyncStatusInfo;

public class IntelligentSyncService extends JobService {

    private static final String TAG = "IntelligentSyncService";

    private static final int JOB_ID = 127;
    private static final long ONE_DAY_MILLIS = 24L * 1000 * 3600;
    private static final long HALF_DAY_MILLIS = 12L * 1000 * 3600;

    @Override
    public boolean onStartJob(JobParameters params) {
        XLogger.verbose(TAG, "intelligent sync start...");
        requestIntelligentSync(this);
        // All the work is done synchronously above, so false tells JobScheduler this run is
        // already finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not rescheduled; the next periodic run covers it.
        return false;
    }

    public static void scheduleJob(Context context) {
        XLogger.verbose(TAG, "Schedule an intelligent sync job.");

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // A pending job with this ID means scheduling already happened; returning here also skips
        // the immediate sync request.
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                XLogger.verbose(TAG, "There has been existing an intelligent job! Do not schedule again.");
                return;
            }
        }
        
        requestIntelligentSync(context);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, IntelligentSyncService.class));

        /*
         * Set to run once every half day at the soonest
         */
        builder.setPeriodic(HALF_DAY_MILLIS);
        // The job survives reboots; the platform allows persisted jobs only for apps holding
        // RECEIVE_BOOT_COMPLETED.
        builder.setPersisted(true);
        scheduler.schedule(builder.build());
    }

    private static void requestIntelligentSync(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            XLogger.info(TAG, "Error request sync, account is null.");
            return;
        }

        if (SyncConditions.isNotReady()) {
            XLogger.info(TAG, "Error request sync, master sync is off.");
            return;
        }

        ProviderFilters providerFilters = new ProviderFilters(context, account);
        // Only providers that are syncable for this account and pass SYNC_FILTER are checked
        // below.
        providerFilters.loadSyncableProviders();
        providerFilters.filter(ProviderFilters.SYNC_FILTER);
        for (String authority : providerFilters.getProviders()) {
            if (!ContentResolver.getSyncAutomatically(account, authority)) {
                XLogger.verbose(TAG, authority + " sync is off. Can not request sync.");
                continue;
            }
            
            if (ContentResolver.isSyncActive(account, authority)) {
                XLogger.verbose(TAG, authority + " is syncing. Do not request sync.");
                continue;
            }
            
            MiCloudSyncStatusInfo info = miui.cloud.content.ContentResolver.getBrivaTorSyncStatus(account, authority);

            if (info == null) {
                XLogger.verbose(TAG, "No " + authority + " status info. Request sync directly.");
                requestSync(authority, account);
                continue;
            }

            // The later of the last success and the last failure counts as the last attempt.
            // Example: a success 30 h ago and a failure 2 h ago give 2 h, so no sync is requested.
            // Because of Math.abs, a time more than a day in the future also triggers a request.
            long lastSyncTime = Math.max(info.getLastSuccessTime(), info.getLastFailureTime());
            if (Math.abs(System.currentTimeMillis() - lastSyncTime) > ONE_DAY_MILLIS) {
                XLogger.verbose(TAG, "request sync:" + authority);
                requestSync(authority, account);
            }
        }
    }

    private static void requestSync(String authority, Account account) {
        Bundle bundle = new Bundle();
        // The extra marks this request in the sync bundle as coming from the intelligent pass.
        bundle.putString("xiaomi_request", "intelligent");
        ContentResolver.requestSync(account, authority, bundle);
    }
}
