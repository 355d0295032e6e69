/*
 * Runs background checks of CTA state through JobScheduler and cancels its own jobs once
 * CtaStateCheckHelper reports that everything is handled. Two scheduling methods queue a one-off
 * job (id 29) or a periodic job (id 45), skipping this if all is handled or a job with the same id
 * is pending. Each job start runs a CheckTask on one shared single-thread executor, so checks run
 * one at a time, and the finished task reports back through jobFinished before trying to cancel
 * both jobs.
 */
package com.miui.cloudservice.cta;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.miui.cloudservice.network.error.HttpResponseException;
import sdk.cloud.base.crypto.EncryptionException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.common.XLogger;

import org.json.JSONException;

public class CTAStateCheckJobService extends JobService {
    /**
     * Maps job ids to their running tasks so onStopJob can cancel them; entries are added in
     * onStartJob and removed only in onStopJob.
     */
    private SparseArray<CheckTask> runningTasks = new SparseArray();

    private static class CheckTask extends AsyncTask<Void, Void, Boolean> {
        private static final Executor executor = Executors.newSingleThreadExecutor();
        private Context context;
        private JobParameters jobParameters;
        /**
         * The service is held weakly; if it has already been collected, onPostExecute skips
         * jobFinished and the cancel step.
         */
        private WeakReference<JobService> serviceRef;

        public CheckTask(JobService jobService, JobParameters jobParameters) {
            this.context = jobService.getApplicationContext();
            this.jobParameters = jobParameters;
            this.serviceRef = new WeakReference(jobService);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CtaStateCheckHelper.checkCtaState(this.context);
                return Boolean.valueOf(true);
            } catch (BadPaddingException | EncryptionException | IllegalBlockSizeException | JSONException | HttpResponseException | IOException e) {
                XLogger.loge("CTAStateCheckTask", e);
                return Boolean.valueOf(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            JobService jobService = this.serviceRef.get();
            if (jobService != null) {
                // The second argument is needsReschedule, so a failed check asks JobScheduler to
                // retry under the job's backoff of 1000 ms, exponential.
                jobService.jobFinished(this.jobParameters, !success);
                CTAStateCheckJobService.cancelCtaJobs(this.context);
            }
        }

        public void start() {
            executeOnExecutor(this.executor, new Void[0]);
        }
    }

    /**
     * Cancels both job ids only when all CTA items are handled; otherwise nothing is cancelled.
     */
    public static synchronized void cancelCtaJobs(Context context) {
        if (CtaStateCheckHelper.isAllCtaHandled(context)) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(45);
            jobScheduler.cancel(29);
        }
    }

    /**
     * Static and synchronized, so the check for a pending job and the schedule call run as one
     * step per class within the process.
     */
    public static synchronized void scheduleCtaCheck(Context context) {
        if (CtaStateCheckHelper.isAllCtaHandled(context)) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            if (pendingJob.getId() == 29) {
                return;
            }
        }
        jobScheduler.schedule(new JobInfo.Builder(29, new ComponentName(context, CTAStateCheckJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setBackoffCriteria(1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
    }

    public static synchronized void schedulePeriodicCtaCheck(Context context) {
        if (CtaStateCheckHelper.isAllCtaHandled(context)) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            if (pendingJob.getId() == 45) {
                return;
            }
        }
        // A period of 43,200,000 ms is 12 hours; the job also requires some network connection.
        jobScheduler.schedule(new JobInfo.Builder(45, new ComponentName(context, CTAStateCheckJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(Math.min(43200000L, 43200000L)).setBackoffCriteria(1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        CheckTask task = new CheckTask(this, jobParameters);
        task.start();
        this.runningTasks.put(jobParameters.getJobId(), task);
        // Returning true means the work continues on the executor and the task will call
        // jobFinished later.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        int jobId = jobParameters.getJobId();
        CheckTask task = this.runningTasks.get(jobId);
        if (task != null) {
            // cancel(true) may interrupt the running check, and returning true asks JobScheduler
            // to reschedule the stopped job.
            task.cancel(true);
            this.runningTasks.remove(jobId);
        }
        return true;
    }
}
