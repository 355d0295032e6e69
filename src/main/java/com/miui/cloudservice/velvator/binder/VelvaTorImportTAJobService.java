/*
 * For each started job, runs VelvaTorImporter.importToTA on an AsyncTask and calls jobFinished
 * once that background work returns. onStartJob returns true so the job stays active while the
 * task runs; onStopJob cancels the current task and returns true to request a reschedule.
 * importTask holds only the latest task, so a second start replaces the reference to the first.
 */
package com.miui.cloudservice.velvator.binder;

import logging.Logger;

import velvator.VelvaTorImporter;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

/**
 * Runs the velvator import off the main thread and reports the job done when it ends.
 */
public class VelvaTorImportTAJobService extends JobService {
    private ImportTask importTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String TAG = "VelvaTorImportTAJobService";
        Logger.info(TAG, "onStartJob: " + jobParameters);
        importTask = new ImportTask();
        importTask.execute(new JobParameters[]{jobParameters});
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        String TAG = "VelvaTorImportTAJobService";
        Logger.info(TAG, "onStopJob: " + jobParameters);
        if (importTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
            // onPostExecute, so jobFinished is not called for a stopped job.
            importTask.cancel(true);
            importTask = null;
        }
        return true;
    }

    private class ImportTask extends AsyncTask {
        protected JobParameters[] runImport(JobParameters... jobParametersArr) {
            VelvaTorImporter.importToTA();
            // The same parameters are returned so that onPostExecute can finish each job this task
            // was started for.
            return jobParametersArr;
        }

        protected void finishJobs(JobParameters[] jobParametersArr) {
            for (JobParameters jobParameters : jobParametersArr) {
                // false means the scheduler should not reschedule the job after a completed
                // import.
                jobFinished(jobParameters, false);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runImport((JobParameters[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishJobs((JobParameters[])result);
        }
    }
}
