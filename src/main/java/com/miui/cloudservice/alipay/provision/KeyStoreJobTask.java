/*
 * Runs one key check on a background thread for a job the service started and then tells the
 * scheduler the job is done. doInBackground passes the job id to runCheck on the shared store.
 * onPostExecute calls jobFinished without asking for a reschedule, because runCheck sets up its
 * own follow-up jobs.
 */
package com.miui.cloudservice.alipay.provision;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.AsyncTask;

import miui.util.Log;

class KeyStoreJobTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final int jobId;
    final JobParameters jobParams;
    final KeyStoreJobService service;

    KeyStoreJobTask(KeyStoreJobService service, Context context, int jobId, JobParameters jobParams) {
        this.service = service;
        this.context = context;
        this.jobId = jobId;
        this.jobParams = jobParams;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        KeyRecordStore.getInstance(this.context).runCheck(this.jobId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.d("KeyStoreJobService", "jobFinished");
        // The false argument tells the scheduler not to retry this run.
        this.service.jobFinished(this.jobParams, false);
    }
}
