/*
 * Runs a job's work on an executor thread, then calls the follow-up step on the main thread,
 * wrapping an AsyncTask that holds the service and worker only weakly. handleInThread runs in the
 * background, and postHandleJob runs afterwards only if both the worker and the service still
 * exist. Callers construct the object, then call executeOnExecutor once.
 */
package com.miui.cloudservice.util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class JobServiceAsyncTask {
    private final AsyncTask<Void, Void, Void> mInnerTask;

    public interface JobWorker {
        void handleInThread(JobParameters jobParameters);

        void postHandleJob(JobService jobService, JobParameters jobParameters);
    }

    public JobServiceAsyncTask(JobService jobService, JobWorker jobCallback, JobParameters jobParameters) {
        this.mInnerTask = new InnerTask(jobService, jobCallback, jobParameters);
    }

    public JobServiceAsyncTask executeOnExecutor(Executor executor) {
        // An AsyncTask runs only once; a second execute throws IllegalStateException.
        this.mInnerTask.executeOnExecutor(executor, new Void[0]);
        return this;
    }

    public void cancel() {
        // After cancel, AsyncTask skips onPostExecute, so postHandleJob never runs.
        this.mInnerTask.cancel(true);
    }

    private static class InnerTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak references keep a running task from holding the service or worker alive; if either
         * is collected, the step that needs it is skipped.
         */
        private WeakReference<JobService> mHostJobService;
        private WeakReference<JobWorker> mJobCallback;
        private final JobParameters mJobParameters;

        InnerTask(JobService hostJobService, JobWorker jobCallback, JobParameters jobParameters) {
            this.mHostJobService = new WeakReference<>(hostJobService);
            this.mJobCallback = new WeakReference<>(jobCallback);
            this.mJobParameters = jobParameters;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            JobWorker jobWorker = this.mJobCallback.get();
            if (jobWorker == null) {
                return null;
            }
            jobWorker.handleInThread(this.mJobParameters);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            JobWorker jobWorker = this.mJobCallback.get();
            JobService jobService = this.mHostJobService.get();
            if (!(jobWorker == null || jobService == null)) {
                jobWorker.postHandleJob(jobService, this.mJobParameters);
            }
        }
    }
}
