/*
 * Runs a member info query for a job of ImmediatelyQueryMemberInfoJobService and, once the query
 * ends, clears the service's queryTask and tells JobScheduler the job is done.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobParameters;
import android.content.Context;

class ImmediatelyQueryMemberInfoTask extends QueryMemberInfoTask {
    final ImmediatelyQueryMemberInfoJobService service;
    final JobParameters jobParameters;

    ImmediatelyQueryMemberInfoTask(ImmediatelyQueryMemberInfoJobService service, Context context, JobParameters params) {
        super(context);
        this.service = service;
        this.jobParameters = params;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        service.queryTask = null;
        // A false result becomes needsReschedule = true, so JobScheduler retries the job; a true
        // result ends it.
        service.jobFinished(jobParameters, !result);
    }
}
