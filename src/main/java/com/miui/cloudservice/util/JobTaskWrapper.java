/*
 * Runs a JobService's work on an AsyncTask. The callback's runInBackground runs on the chosen
 * executor, then onPostRun runs on the main thread with the service. Both the service and the
 * callback are held only weakly, so if either has been collected, the matching step is skipped.
 * The wrapped task can execute only once.
 */
package com.miui.cloudservice.util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class JobTaskWrapper {
    private final AsyncTask<Void, Void, Void> task;

    public JobTaskWrapper(JobService jobService, JobTaskCallback taskCallback, JobParameters jobParameters) {
        this.task = new JobAsyncTask(jobService, taskCallback, jobParameters);
    }

    public JobTaskWrapper executeOn(Executor executor) {
        // An AsyncTask can be executed only once, so a second call throws IllegalStateException.
        this.task.executeOnExecutor(executor, new Void[0]);
        return this;
    }

    public void cancel() {
        // Passing true interrupts the worker thread. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so onPostRun is skipped.
        this.task.cancel(true);
    }

    public interface JobTaskCallback {
        void runInBackground(JobParameters jobParameters);

        void onPostRun(JobService jobService, JobParameters jobParameters);
    }

    private static class JobAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<JobService> serviceRef;
        private WeakReference<JobTaskCallback> callbackRef;
        private final JobParameters params;

        JobAsyncTask(JobService jobService, JobTaskCallback callback, JobParameters jobParameters) {
            this.serviceRef = new WeakReference<>(jobService);
            this.callbackRef = new WeakReference<>(callback);
            this.params = jobParameters;
        }

        protected final Void doInBackground(Void... voids) {
            JobTaskCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.runInBackground(this.params);
            }
            return null;
        }

        protected final void onPostExecute(Void result) {
            JobTaskCallback callback = this.callbackRef.get();
            JobService service = this.serviceRef.get();
            // Both must still be reachable; otherwise the post step is silently dropped.
            if (callback != null && service != null)
                callback.onPostRun(service, this.params);
        }
    }
}
