/*
 * Runs a sync stats upload for a job of PeriodicUploadSyncStatsJobService and, once it ends,
 * clears the service's uploadTask and reports the job as finished.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobParameters;
import android.content.Context;

class PeriodicUploadSyncStatsTask extends UploadSyncStatsTask {
    final PeriodicUploadSyncStatsJobService service;
    final JobParameters jobParameters;

    PeriodicUploadSyncStatsTask(PeriodicUploadSyncStatsJobService service, Context context, JobParameters params) {
        super(context);
        this.service = service;
        this.jobParameters = params;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        service.uploadTask = null;
        // A false result, meaning nothing was counted as uploaded, makes needsReschedule true so
        // JobScheduler tries again.
        service.jobFinished(jobParameters, !result);
    }
}
