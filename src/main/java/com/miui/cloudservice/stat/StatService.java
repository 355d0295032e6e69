/*
 * Periodic JobService that runs daily sync statistics. scheduleDailyJob registers a 24-hour
 * periodic job. onStartJob starts a StatJobTask on one shared background thread, and the task
 * calls jobFinished when done. The task runs only in the China region, skips runs less than two
 * hours after the previous wake, and needs an account before it uploads sync status stats.
 */
package com.miui.cloudservice.stat;

import android.accounts.Account;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.miui.cloudservice.util.CloudServicePrefs;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class StatService extends JobService {
    private static final String TAG = "StatService";
    /**
     * One thread is shared by all instances, so overlapping jobs run their tasks one after
     * another.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Minimum gap between two stat runs: 2 hours, or 7,200,000 ms.
     */
    public static final long STAT_INTERVAL_MS = TimeUnit.HOURS.toMillis(2);
    private StatJobTask statTask;

    /**
     * 构建一个每天定期触发的统计任务
     */
    public static JobInfo buildDailyJobInfo(Context context) {
        // Fixed job ID 63; scheduling again with the same ID replaces the pending job rather than
        // adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(63, new ComponentName(context, StatService.class));
        // The period is 24 hours, or 86,400,000 ms; the job runs at most once per period, at a
        // time the system picks.
        builder.setPeriodic(TimeUnit.HOURS.toMillis(24L));
        return builder.build();
    }

    public static void scheduleDailyJob(Context context) {
        JobInfo jobInfo = buildDailyJobInfo(context);
        XLogger.debug(StatService.TAG, "Scheduling stat-daily job");
        JobScheduler systemService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (systemService != null) {
            systemService.schedule(jobInfo);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        statTask = new StatJobTask(this, params);
        statTask.executeOnExecutor(EXECUTOR);
        // Returning true tells the system the work continues in the background until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (null != statTask) {
            // cancel(true) may interrupt the running thread. A cancelled AsyncTask skips
            // onPostExecute, so jobFinished is not called for it.
            statTask.cancel(true);
        }
        XLogger.warn(TAG, "stat job dropped");
        // return false等待下一次的触发
        return false;
    }

    private static class StatJobTask extends AsyncTask<Void, Void, Void> {

        /**
         * The application context outlives the service, while the service is held only weakly, so
         * the task does not keep it alive.
         */
        private Context appContext;
        private JobParameters jobParams;
        private WeakReference<StatService> serviceRef;


        StatJobTask(StatService service, JobParameters params) {
            appContext = service.getApplicationContext();
            serviceRef = new WeakReference<>(service);
            jobParams = params;
        }

        private void uploadPendingStats() {
            StatSyncStateHelper.performMasterSyncAutomaticallyStatusStat();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            runDailyStat();
            return null;
        }

        void runDailyStat() {
            // Outside China the task returns at once, without updating the stored wake time.
            if (!StatRegion.IS_CHINA_REGION) {
                return;
            }
            XLogger.debug(StatService.TAG, "start daily status");
            doDailyStat(appContext);
            XLogger.debug(StatService.TAG, "start daily request of cloud config");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The service may already be gone by now. Passing false to jobFinished asks for no
            // retry.
            StatService service = serviceRef.get();
            if (null != service) {
                service.jobFinished(jobParams, false);
            }
        }

        private void doDailyStat(Context context) {
            // The default is -1 when no wake time is stored yet, so the first run always passes
            // the interval check.
            long lastWakeTime = CloudServicePrefs.getLong(context, "key_stat_last_wake_time", -1L);
            long nowWakeTime = System.currentTimeMillis();
            // The wake time is saved before the check, so each wake restarts the window. Wakes at
            // T, T+1h and T+2h30m upload at T, skip at T+1h (1h < 2h), and skip again at T+2h30m,
            // since only 1h30m has passed since T+1h.
            recordWakeTime(context, nowWakeTime);
            // 超过两小时后再上传 否则终止任务
            if (nowWakeTime - lastWakeTime < STAT_INTERVAL_MS) {
                XLogger.debug(StatService.TAG, "stat has been made within a day.");
                return;
            }
            // Without an account nothing is uploaded, although the wake time was already saved.
            Account account = ExtraAccountManager.getXiaomiAccount(context);
            if (account == null) {
                XLogger.debug(StatService.TAG, "account is null");
                return;
            }
            // Account data is refreshed through StatReporter before the three uploads, which run
            // in this order: sync items for this account, the master automatic-sync status, then
            // real-time sync status.
            StatReporter.syncStats(context);
            uploadForAccount(context, account);
            uploadPendingStats();
            uploadAccountStats(account);
        }

        private void recordWakeTime(Context context, long nowWakeTime) {
            XLogger.debug(StatService.TAG, "record time");
            CloudServicePrefs.setLong(context, "key_stat_last_wake_time", nowWakeTime);
        }

        private void uploadAccountStats(Account account) {
            StatSyncStateHelper.performRealTimeSyncStatusStat(account);
        }

        private void uploadForAccount(Context context, Account account) {
            StatSyncStateHelper.performSyncItemStatusStat(context, account);
        }
    }

    /**
     * Matches only the exact custom stat action; StatBroadcastReceiver uses this to choose between
     * a count request and daily scheduling.
     */
    public static boolean isStatIntent(Intent intent) {
        return "com.xiaomi.action.BRIVATOR_STAT".equals(intent.getAction());
    }

}
