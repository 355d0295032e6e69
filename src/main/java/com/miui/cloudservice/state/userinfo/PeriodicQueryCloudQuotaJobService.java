/*
 * Job service that runs the quota query every 12 hours without forcing it, so
 * CloudQuotaQueryTask's one-day throttle decides whether a fetch actually happens. The job is
 * persisted across reboots and needs any network. onStopJob cancels the running task.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class PeriodicQueryCloudQuotaJobService extends JobService {
    CloudQuotaQueryTask queryTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("start");
        this.queryTask = new PeriodicQueryCloudQuotaTask(this, this, jobParameters);
        this.queryTask.executeOnExecutor(CloudQuotaQueryTask.EXECUTOR, new Boolean[]{false});
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("stop");
        CloudQuotaQueryTask cloudQuotaQueryTask = this.queryTask;
        if (cloudQuotaQueryTask == null) {
            return false;
        }
        // Cancelling interrupts the task. Returning true asks the scheduler to run the job again.
        cloudQuotaQueryTask.cancel(true);
        this.queryTask = null;
        return true;
    }

    public static void schedulePeriodicQuery(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Returns early if job 159 is already pending, so repeated calls keep the existing
        // schedule instead of restarting its period.
        for (JobInfo id : jobScheduler.getAllPendingJobs()) {
            if (id.getId() == 159) {
                return;
            }
        }
        // The period is 43200000 ms, which is 12 hours. setPersisted requires the app to hold the
        // RECEIVE_BOOT_COMPLETED permission.
        jobScheduler.schedule(new JobInfo.Builder(159, new ComponentName(context, PeriodicQueryCloudQuotaJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).setPeriodic(43200000L).setPersisted(true).build());
    }
}
