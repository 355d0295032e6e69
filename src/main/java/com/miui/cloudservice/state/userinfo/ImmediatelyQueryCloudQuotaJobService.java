/*
 * Job service that runs a forced cloud quota query once any network is available. onStartJob
 * starts the task on the shared quota executor and returns true, so the job stays active until the
 * task calls jobFinished. onStopJob cancels a running task and asks for a reschedule.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class ImmediatelyQueryCloudQuotaJobService extends JobService {
    CloudQuotaQueryTask quotaTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("start");
        // The service is passed twice: once as the job to report back to, and once as the context.
        this.quotaTask = new ImmediatelyQueryCloudQuotaTask(this, this, jobParameters);
        this.quotaTask.executeOnExecutor(CloudQuotaQueryTask.EXECUTOR, new Boolean[]{true});
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("stop");
        CloudQuotaQueryTask cloudQuotaQueryTask = this.quotaTask;
        if (cloudQuotaQueryTask == null) {
            return false;
        }
        cloudQuotaQueryTask.cancel(true);
        this.quotaTask = null;
        return true;
    }

    /**
     * Scheduling with job id 191 replaces any pending job with that id. A failed run is retried
     * with exponential backoff starting at 30 seconds.
     */
    public static void scheduleImmediateQuery(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(191, new ComponentName(context, ImmediatelyQueryCloudQuotaJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
    }
}
