/*
 * Job service that starts a forced member-info query on QueryMemberInfoTask's executor once any
 * network is available. onStartJob returns true so the job stays active while the task runs, and
 * onStopJob cancels the task when the system stops the job.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class ImmediatelyQueryMemberInfoJobService extends JobService {
    QueryMemberInfoTask queryTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("start");
        this.queryTask = new ImmediatelyQueryMemberInfoTask(this, this, jobParameters);
        this.queryTask.executeOnExecutor(QueryMemberInfoTask.executor, new Boolean[]{true});
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("stop");
        QueryMemberInfoTask queryMemberInfoTask = this.queryTask;
        if (queryMemberInfoTask == null) {
            // Returning false tells the scheduler that no task was running, so nothing needs
            // rescheduling.
            return false;
        }
        queryMemberInfoTask.cancel(true);
        this.queryTask = null;
        return true;
    }

    /**
     * Job id 207. Scheduling again replaces a pending job with that id, and failed runs back off
     * exponentially from 30 seconds.
     */
    public static void scheduleImmediateQuery(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(207, new ComponentName(context, ImmediatelyQueryMemberInfoJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
    }
}
