/*
 * Runs a member info query for a job of PeriodicQueryMemberInfoJobService and, once it ends,
 * clears the service's queryTask and reports the job as finished.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobParameters;
import android.content.Context;

class PeriodicQueryMemberInfoTask extends QueryMemberInfoTask {
    final PeriodicQueryMemberInfoJobService service;
    final JobParameters jobParameters;

    PeriodicQueryMemberInfoTask(
            PeriodicQueryMemberInfoJobService service, Context context, JobParameters params) {
        super(context);
        this.service = service;
        jobParameters = params;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        service.queryTask = null;
        // needsReschedule is the inverse of the result, so only a failed query, which returns
        // false, asks JobScheduler to retry.
        service.jobFinished(jobParameters, !result);
    }
}
