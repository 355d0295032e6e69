/*
 * Job service that uploads sync statistics every 12 hours, on UploadSyncStatsTask's executor, with
 * no parameters. The job is persisted across reboots and needs any network. onStopJob cancels the
 * running task and asks for a reschedule.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class PeriodicUploadSyncStatsJobService extends JobService {
    UploadSyncStatsTask uploadTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("start");
        this.uploadTask = new PeriodicUploadSyncStatsTask(this, this, jobParameters);
        this.uploadTask.executeOnExecutor(UploadSyncStatsTask.executor, new Void[0]);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("stop");
        UploadSyncStatsTask uploadSyncStatsTask = this.uploadTask;
        if (uploadSyncStatsTask == null) {
            return false;
        }
        // Cancelling interrupts the task. Returning true asks the scheduler to run the job again.
        uploadSyncStatsTask.cancel(true);
        this.uploadTask = null;
        return true;
    }

    public static void schedulePeriodicUpload(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Returns early if job 223 is already pending, so repeated calls keep the existing
        // schedule instead of restarting its period.
        for (JobInfo id : jobScheduler.getAllPendingJobs()) {
            if (id.getId() == 223) {
                return;
            }
        }
        // The period is 43200000 ms, which is 12 hours. Failed runs back off exponentially from 30
        // seconds.
        jobScheduler.schedule(new JobInfo.Builder(223, new ComponentName(context, PeriodicUploadSyncStatsJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).setPeriodic(43200000L).setPersisted(true).build());
    }
}
