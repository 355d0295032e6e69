/*
 * Checks once each evening whether cloud sync can work, and posts at most one notification for the
 * first problem found. schedule2 asks JobScheduler to start the service between 20:00 and 22:00.
 * onStartJob hands the job to JobTaskWrapper on a shared single-thread executor. As its callback,
 * runInBackground runs the check and onPostRun ends the job. onPostRun also broadcasts to
 * ScheduleSyncNotificationBroadcastReceiver, which calls schedule2 again, so each finished run
 * books the next one. Two of the cases notify only on every sixth hit, counted in
 * CloudServicePrefs.
 */
package com.miui.cloudservice.notification;

import android.accounts.Account;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.miui.cloudservice.sharing.SyncFilters;
import com.miui.cloudservice.sync2.GallerySyncStateHelper;
import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.JobTaskWrapper;
import com.miui.cloudservice.util.NetworkUtils;

import app.sync.util.ProviderFilters;

import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

/**
 * 每天检查一次云同步状态
 * 如果用户的云同步不正常，弹通知提示用户
 */
public class BrivaTorSyncNotificationService extends JobService implements JobTaskWrapper.JobTaskCallback {

    /**
     * Static, so every instance of the service shares one worker thread and checks queue behind
     * each other instead of overlapping.
     */
    private final static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set by hasXiaomiAccount and read by the two sync-switch checks. handleSyncCheck reaches
     * those checks only after hasXiaomiAccount has returned true.
     */
    private Account account;
    private JobTaskWrapper syncTask;

    /**
     * Checks whether all sync switches are off
     *
     * @return true if all sync switches are off,
     * otherwise false
     */
    private boolean isAllSyncOff(Context context, Account account) {
        XLogger.verbose("BrivaTorSyncNotification", "checkAllSyncOff");
        // Uses only the default provider filters. Because it returns false at the first provider
        // with automatic sync on, an empty provider set counts as all off.
        ProviderFilters providerFilters = new ProviderFilters(context, account);
        providerFilters.applyDefaultFilters();
        Collection<String> providersFiltered = providerFilters.getProviders();
        for (String provider : providersFiltered) {
            if (ContentResolver.getSyncAutomatically(account, provider)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check for Xiaomi account exist
     */
    private boolean hasXiaomiAccount() {
        XLogger.verbose("BrivaTorSyncNotification", "checkAccount");
        // Side effect: stores the account in the field, where the later checks of the same run
        // read it.
        this.account = ExtraAccountManager.getXiaomiAccount(this);
        return account != null;
    }


    private static boolean isNightHour(int hour) {
        // The window runs from 20:00 up to, but not including, 22:00: hour 21 passes and hour 22
        // does not. This matches the two-hour job window built by computeJobWindow.
        return 20 <= hour && hour < 22;
    }

    /**
     * Check current time, those who do not meet the conditions will not be displayed.
     */
    private boolean isNightTime() {
        XLogger.verbose("BrivaTorSyncNotification", "checkCurrentTime");
        Calendar now = Calendar.getInstance();
        return isNightHour(now.get(Calendar.HOUR_OF_DAY));
    }

    private boolean isMasterSyncOff() {
        XLogger.verbose("BrivaTorSyncNotification", "checkMasterSyncAutomatically");
        return !app.sync.util.SyncSettings.isMasterSyncAutomatically();
    }

    private void handleSyncCheck() {
        XLogger.verbose("BrivaTorSyncNotification", "onHandleIntent");
        // Cases are tried in priority order and only the first match can notify: master sync off,
        // then every provider off, then Wi-Fi-only sync without Wi-Fi, then low storage, then some
        // providers off. isNightTime is evaluated first, so a run outside the window does nothing
        // and skips the account lookup.
        if (isNightTime() && hasXiaomiAccount()) {
            if (isMasterSyncOff()) {
                // When master sync is off but the counter says not yet, the later cases are
                // skipped too, so no other notification appears that run.
                if (checkMasterSyncTimes(this)) {
                    showMasterSyncOffNotification(this);
                }
            } else if (isAllSyncOff(this, this.account)) {
                showAllSyncOffNotification(this);
            } else if (isMasterDependWifi(this)) {
                if (checkMasterWifiTimes(this)) {
                    showMasterDependWifiNotification(this);
                }
            } else if (isStorageLow(this)) {
                showMemoryLowNotification(this);
            } else if (isSomeSyncOff(this, this.account)) {
                showSyncedWithOffNotification(this);
            }
        }
    }

    private void showAllSyncOffNotification(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "showAllSyncOffNotification");
        NotificationCenter.showNotificationNoExtras(context, "BrivaTorAlertSubNotification");
    }

    private void showMasterDependWifiNotification(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "showMasterDependWifiNotification");
        NotificationCenter.showNotificationNoExtras(context, "BrivaTorMasterDependWifiNotification");
    }

    private void showMasterSyncOffNotification(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "showMasterSyncOffNotification");
        NotificationCenter.showNotificationNoExtras(context, "BrivaTorAlertMasterNotification");
    }

    private void showMemoryLowNotification(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "showMemoryLowNotification");
        NotificationCenter.showNotificationNoExtras(context, "BrivaTorMemoryLowNotification");
    }

    private void showSyncedWithOffNotification(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "showSyncedWithOffNotification");
        NotificationCenter.showNotificationNoExtras(context, "BrivaTorSyncWithOffNotification");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Kept in a field so onStopJob can cancel it.
        JobTaskWrapper task = new JobTaskWrapper(this, this, params);
        task.executeOn(executor);
        this.syncTask = task;
        // Returning true tells JobScheduler the work goes on after this method returns. The job is
        // ended by jobFinished in onPostRun.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        this.syncTask.cancel();
        // Returning false asks JobScheduler not to retry the stopped job.
        return false;
    }

    /**
     * Counts the checks; returns true and resets the counter once it has reached 5.
     */
    private boolean checkMasterSyncTimes(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "checkMasterSyncAutomaticallyTimes");
        int showLimit = 5;
        int syncOffTime = CloudServicePrefs.getInt(context, "pref_key_master_sync_automatically_times", 0);

        // Over five runs the stored count goes 0, 1, 2, 3, 4, 5 without showing. The sixth run
        // reads 5, returns true and stores 0, so the notification appears on every sixth
        // qualifying run.
        boolean show = syncOffTime >= showLimit;
        CloudServicePrefs.setInt(context, "pref_key_master_sync_automatically_times",
                show ? 0 : ++syncOffTime);

        return show;
    }

    /**
     * Checks whether Wi-Fi is not connected while sync is set to Wi-Fi only.
     */
    private boolean isMasterDependWifi(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "checkMasterDependWifi");
        // If Wi-Fi is connected, Wi-Fi-only sync is not blocked, so the setting is not read at
        // all.
        if (NetworkUtils.isWifiConnected(context)) {
            return false;
        }

        return GallerySyncStateHelper.isWifiOnlySyncEnabled(context);
    }

    /**
     * Counts the checks; returns true and resets the counter once it has reached 5.
     */
    private boolean checkMasterWifiTimes(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "checkMasterDependWifiTimes");
        int showLimit = 5;

        int wifiTimes = CloudServicePrefs.getInt(context, "pref_key_master_wifi_only_times", 0);
        // Same counter scheme as checkMasterSyncTimes under its own key: true on every sixth
        // qualifying check.
        boolean show = wifiTimes >= showLimit;
        CloudServicePrefs.setInt(context, "pref_key_master_wifi_only_times",
                show ? 0 : ++wifiTimes);
        return show;
    }

    /**
     * Schedules the next sync check within the notification time window.
     */
    public static void schedule2(Context context) {
        JobInfo.Builder builder = null;

        final ComponentName serviceName = new ComponentName(context, BrivaTorSyncNotificationService.class);
        // With the fixed job id 79, scheduling again replaces any pending job of this service
        // instead of adding a second one.
        builder = new JobInfo.Builder(79, serviceName);

        JobWindow jobWindow = computeJobWindow();
        builder.setMinimumLatency(jobWindow.minLatency);
        // Both values are millisecond offsets from the moment computeJobWindow ran.
        builder.setOverrideDeadline(jobWindow.deadline);

        XLogger.debug("BrivaTorSyncNotification", "Scheduling stat-daily job");
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
    }

    public static class JobWindow {
        /**
         * minLatency is the earliest start and deadline the latest start, both in milliseconds
         * from when the window was computed.
         */
        public long minLatency;
        public long deadline;

    }

    /**
     * sync notification time
     */
    public static JobWindow computeJobWindow() {
        final long NOTIFICATION_HOUR = 20;
        final long twoHours = 2 * DateUtils.HOUR_IN_MILLIS;

        JobWindow jobWindow = new JobWindow();
        Calendar calendar = Calendar.getInstance();

        long now = calendar.getTimeInMillis();
        // Get the notification time today
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), (int) NOTIFICATION_HOUR, 0);

        // If the current time is past the notification time, move the notification time to the next day
        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        // Random delay of up to two hours after the notification time
        long maxDelay = (long) (twoHours * Math.random());

        // Example at 18:30 with a 30-minute random delay: minLatency is 1.5 h + 0.5 h = 2 h and
        // deadline is 1.5 h + 2 h = 3.5 h, so the job starts between 20:30 and 22:00.
        // Math.random() is below 1, so minLatency stays below deadline.
        jobWindow.minLatency = calendar.getTimeInMillis() + maxDelay - now;
        jobWindow.deadline = calendar.getTimeInMillis() + twoHours - now;

        return jobWindow;
    }

    private boolean isSomeSyncOff(Context context, Account account) {
        XLogger.verbose("BrivaTorSyncNotification", "checkSomeSyncOff");
        ProviderFilters providerFilters = new ProviderFilters(context, account);
        providerFilters.applyDefaultFilters();
        // Unlike isAllSyncOff, the partial filter is also applied, so only that narrower provider
        // set is checked for one disabled switch: autofill, which is off while no key is
        // installed, does not count.
        providerFilters.addFilter(SyncFilters.autofillFilter);
        Collection<String> providersFiltered = providerFilters.getProviders();
        for (String provider : providersFiltered) {
            // The opposite test to isAllSyncOff: the first provider with automatic sync off
            // returns true, and an empty set returns false.
            if (!ContentResolver.getSyncAutomatically(account, provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether free space is low
     *
     * @return true if free space is low, otherwise false
     */
    private boolean isStorageLow(Context context) {
        XLogger.verbose("BrivaTorSyncNotification", "checkStorageLow");
        return SyncConditions.isLowStorage(context);
    }

    @Override
    public void runInBackground(JobParameters params) {
        handleSyncCheck();
    }

    @Override
    public void onPostRun(JobService service, JobParameters params) {
        // The receiver ignores the intent content and only books the next run via schedule2.
        service.sendBroadcast(new Intent(service, ScheduleSyncNotificationBroadcastReceiver.class));
        // False marks this run as done without a retry; the next run comes from the broadcast
        // above.
        jobFinished(params, false /* reschedule */);
    }

    /**
     * Schedules the next sync check.
     */
    public static class ScheduleSyncNotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BrivaTorSyncNotificationService.schedule2(context);
        }
    }
}
