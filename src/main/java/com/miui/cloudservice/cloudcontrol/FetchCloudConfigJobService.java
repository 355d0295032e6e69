/*
 * Periodic job that refreshes the cloud config. scheduleFetch registers job id 143 once; when the
 * job runs, onStartJob starts a FetchConfigTask subclass on that task's shared executor. The
 * subclass ends the job when the task completes, asking for a reschedule when the fetch failed.
 * onStopJob cancels the running task.
 */
package com.miui.cloudservice.cloudcontrol;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.miui.cloudservice.job.JobSchedulerHelper;

import java.util.List;

public class FetchCloudConfigJobService extends JobService {
    private JobFetchConfigTask fetchTask;

    public static void scheduleFetch(Context context) {
        JobScheduler jobScheduler = JobSchedulerHelper.getJobScheduler(context);
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        // If id 143 is already pending the method returns, so repeated calls do not replace the
        // existing schedule.
        for (JobInfo jobInfo : allPendingJobs) {
            if (jobInfo.getId() == 143) {
                return;
            }
        }

        JobInfo jobInfo = new JobInfo.Builder(143,
                new ComponentName(context, FetchCloudConfigJobService.class))
                .setPeriodic(24 * 60 * 60 * 1000 / 2)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        fetchTask = new JobFetchConfigTask(this, params);
        fetchTask.executeOnExecutor(FetchConfigTask.executor);
        // Returning true keeps the job open until jobFinished is called from onPostExecute.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        // Returning true asks the scheduler to run the stopped job again.
        return true;
    }

    private class JobFetchConfigTask extends FetchConfigTask {
        private final JobParameters params;

        @Override
        protected void onPostExecute(Boolean succeed) {
            super.onPostExecute(succeed);
            // Passing !succeed requests a backoff retry only when the fetch or parse failed.
            jobFinished(params, !succeed);
        }

        private JobFetchConfigTask(Context context, JobParameters params) {
            super(context);
            this.params = params;
        }
    }
}
