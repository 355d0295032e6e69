/*
 * Runs a cloud quota query for a job of PeriodicQueryCloudQuotaJobService and, once it ends,
 * clears the service's queryTask and reports the job as finished.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobParameters;
import android.content.Context;

class PeriodicQueryCloudQuotaTask extends CloudQuotaQueryTask {
    final PeriodicQueryCloudQuotaJobService service;
    final JobParameters jobParameters;

    PeriodicQueryCloudQuotaTask(PeriodicQueryCloudQuotaJobService service, Context context, JobParameters params) {
        super(context);
        this.service = service;
        this.jobParameters = params;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        service.queryTask = null;
        // A false result asks JobScheduler to reschedule this run; a true result leaves the next
        // periodic run as the only follow-up.
        service.jobFinished(jobParameters, !result);
    }
}
