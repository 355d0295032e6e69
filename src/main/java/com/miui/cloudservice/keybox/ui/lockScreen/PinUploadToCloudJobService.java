/*
 * Runs a PinUploadTask as a scheduled job on the task's shared executor. onStartJob returns true
 * because the upload finishes after the method returns. When the task ends it calls jobFinished,
 * and onStopJob cancels it.
 */
package com.miui.cloudservice.keybox.ui.lockScreen;

import android.app.job.JobParameters;
import android.app.job.JobService;

import common.PinUploadTask;

public class PinUploadToCloudJobService extends JobService {

    private UploadTask2 uploadTask;

    @Override
    public boolean onStartJob(JobParameters params) {
        uploadTask = new UploadTask2(params);
        uploadTask.executeOnExecutor(PinUploadTask.EXECUTOR);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        return true;
    }

    private class UploadTask2 extends PinUploadTask {

        private final JobParameters jobParameters;

        public UploadTask2(JobParameters params) {
            super(PinUploadToCloudJobService.this);
            this.jobParameters = params;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A failed upload, where success is false, asks the scheduler to reschedule the job.
            jobFinished(jobParameters, !success);
        }
    }

}
