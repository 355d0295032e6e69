/*
 * Runs one background upload each time the job system starts this job: onStartJob launches an
 * UploadTask on the shared executor and returns true to keep the job open, and the task's
 * onPostExecute then calls jobFinished.
 */
package com.miui.cloudservice.lockScreen;

import android.app.job.JobParameters;
import android.app.job.JobService;

import lockutil.BaseAsyncTask;

public class PinUploadToCloudJobService extends JobService {
    private UploadTask uploadTask;

    private class UploadTask extends BaseAsyncTask {
        private final JobParameters jobParameters;

        public UploadTask(JobParameters jobParameters) {
            super(PinUploadToCloudJobService.this);
            this.jobParameters = jobParameters;
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            super.onPostExecute(succeed);
            // Reschedule the job when the upload did not succeed
            jobFinished(jobParameters, !succeed);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Each start replaces the field, so onStopJob cancels only the latest task.
        uploadTask = new UploadTask(params);
        uploadTask.executeOnExecutor(BaseAsyncTask.executor);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        // Returning true asks the job system to reschedule the stopped job.
        return true;
    }
}
