/*
 * Runs the inherited support query and, on the main thread once it has finished, reports the job
 * as done to the owning service.
 */
package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.app.job.JobParameters;
import android.content.Context;

import com.miui.cloudservice.security.task.VelvaTorSupportTask;

import miui.cloud.common.XLogger;

/**
 * Ties a VelvaTorSupportTask to a JobService run so the job is finished when the task completes.
 */
class QueryVelvaTorTask extends VelvaTorSupportTask {
    final QueryVelvaTorSupportJobService service;
    final JobParameters parameters;

    QueryVelvaTorTask(QueryVelvaTorSupportJobService service, Context context,
                           Account account, JobParameters parameters) {
        super(context, account);
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        XLogger.log("Job execute success.");
        // Passing false tells the scheduler not to reschedule; when the task was cancelled this
        // method does not run, and onStopJob's return value decides instead.
        service.jobFinished(parameters, false);
    }
}
