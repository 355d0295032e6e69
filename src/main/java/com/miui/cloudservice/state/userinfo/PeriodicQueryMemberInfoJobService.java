/*
 * Job service that runs the member-info query every 12 hours with force set to false, on
 * QueryMemberInfoTask's executor. The job is persisted across reboots and needs any network.
 * onStopJob cancels the running task and asks for a reschedule.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class PeriodicQueryMemberInfoJobService extends JobService {
    QueryMemberInfoTask queryTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("start");
        this.queryTask = new PeriodicQueryMemberInfoTask(this, this, jobParameters);
        this.queryTask.executeOnExecutor(QueryMemberInfoTask.executor, new Boolean[]{false});
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        miui.cloud.common.XLogger.logi("stop");
        QueryMemberInfoTask queryMemberInfoTask = this.queryTask;
        if (queryMemberInfoTask == null) {
            return false;
        }
        // Cancelling interrupts the task. Returning true asks the scheduler to run the job again.
        queryMemberInfoTask.cancel(true);
        this.queryTask = null;
        return true;
    }

    public static void schedulePeriodicQuery(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Returns early if job 175 is already pending, so repeated calls keep the existing
        // schedule instead of restarting its period.
        for (JobInfo id : jobScheduler.getAllPendingJobs()) {
            if (id.getId() == 175) {
                return;
            }
        }
        // The period is 43200000 ms, which is 12 hours. Failed runs back off exponentially from 30
        // seconds.
        jobScheduler.schedule(new JobInfo.Builder(175, new ComponentName(context, PeriodicQueryMemberInfoJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).setPeriodic(43200000L).setPersisted(true).build());
    }
}
