/*
 * Schedules background banner fetches through JobScheduler and starts the fetch task when a job
 * runs. There are two jobs, both needing any network: a one-off job that waits at least one
 * second, and a daily periodic job. Both kinds are scheduled from outside through the static
 * helpers. onStartJob then checks privacy consent and the current account. It runs an
 * ImmediateQueryTask or a PeriodicQueryTask on the executor shared by every BannerQueryTask,
 * picked by job ID. The running tasks are kept in fields so that onStopJob can cancel the task
 * that belongs to a stopped job.
 */
package com.miui.cloudservice.sync.banner;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.miui.cloudservice.privacy.PrivacyHelper;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class BannerJobService extends JobService {
    private static final int JOB_ID_PERIODIC = 95;
    private static final int JOB_ID_TRIGGER = 111;

    private BannerQueryTask immediateTask;
    private BannerQueryTask periodicTask;

    /**
     * Keeps the periodic job in line with whether an account exists: it is scheduled when one does
     * and cancelled when none does, so no daily fetch stays queued after the account is removed.
     */
    public static void ensurePeriodicJob(Context context) {
        if (hasXiaomiAccount(context)) {
            schedulePeriodicJob(context);
            return;
        }

        getJobScheduler(context).cancel(JOB_ID_PERIODIC);
    }

    /**
     * No account check happens here; onStartJob makes it when the job runs. Scheduling under the
     * same ID replaces any pending one-off job, so repeated calls collapse into one run.
     */
    public static void scheduleImmediateJob(Context context) {
        JobInfo jobInfo = new JobInfo.Builder(
                JOB_ID_TRIGGER, new ComponentName(context, BannerJobService.class))
                .setMinimumLatency(1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        JobScheduler scheduler = getJobScheduler(context);
        scheduler.schedule(jobInfo);
    }

    /**
     * Scheduling again under a pending ID would replace the job and restart its period, so an
     * existing periodic job is left untouched. The period is 24*60*60*1000 = 86,400,000 ms, one
     * day.
     */
    public static void schedulePeriodicJob(Context context) {
        if (!hasXiaomiAccount(context)) {
            return;
        }

        JobScheduler scheduler = getJobScheduler(context);
        if (hasPendingJob(JOB_ID_PERIODIC, scheduler)) {
            XLogger.logi("banner periodic already set");
            return;
        }

        XLogger.logi("banner periodic job doesn't set up, just set up");
        JobInfo jobInfo = new JobInfo.Builder(
                JOB_ID_PERIODIC, new ComponentName(context, BannerJobService.class))
                .setPeriodic(24 * 60 * 60 * 1000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        scheduler.schedule(jobInfo);
    }

    private static boolean hasXiaomiAccount(Context context) {
        return null != ExtraAccountManager.getXiaomiAccount(context);
    }

    private static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Returning true tells JobScheduler that work continues on the task's thread, and params is
     * handed to the task. Returning false, for denied privacy, no account or an unknown job ID,
     * ends the job at once.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(JobParameters params) {
        if (PrivacyHelper.isPrivacyNotAgreed(this)) {
            XLogger.logw(BannerJobService.class.getSimpleName(), "Privacy denied. Stop uploading device settings!");
            return false;
        }

        int jobId = params.getJobId();
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            return false;
        }

        if (jobId == JOB_ID_TRIGGER) {
            immediateTask = new ImmediateQueryTask(this, this, account.name, params);
            immediateTask.executeOnExecutor(BannerQueryTask.executor, new Void[0]);
            return true;
        }

        if (jobId == JOB_ID_PERIODIC) {
            periodicTask = new PeriodicQueryTask(this, this, account.name, params);
            periodicTask.executeOnExecutor(BannerQueryTask.executor, new Void[0]);
            return true;
        }

        return false;
    }

    /**
     * Cancels with interruption only the task whose job ID matches. Returning false asks the
     * system not to reschedule this stopped run.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        if (params.getJobId() == JOB_ID_TRIGGER && immediateTask != null) {
            immediateTask.cancel(true);
        }

        if (params.getJobId() == JOB_ID_PERIODIC && periodicTask != null) {
            periodicTask.cancel(true);
        }

        return false;
    }
    
    /**
     * Linear scan over all pending jobs of this app; it returns true on the first matching ID.
     */
    private static boolean hasPendingJob(int jobId, JobScheduler scheduler) {
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (info.getId() == jobId) {
                return true;
            }
        }
        
        return false;
    }
}
