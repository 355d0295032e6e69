/*
 * Job scheduler entry point that runs a velvator support query for the signed-in account on the
 * shared velvator pool. onStartJob starts a QueryVelvaTorTask and keeps its reference; onStopJob
 * cancels that task with interruption and returns true so the scheduler reschedules the job.
 */
package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.miui.cloudservice.security.task.VelvaTorSupportTask;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class QueryVelvaTorSupportJobService extends JobService {
    private VelvaTorSupportTask task;

    @Override
    public boolean onStartJob(JobParameters params) {
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // Returning false ends the job at once with no work pending.
        if (account == null) {
            XLogger.log("Job execute failed caused by no account.");
            return false;
        }

        task = new QueryVelvaTorTask(this, this, account, params);
        task.executeOnExecutor(VelvaTorExecutors.getExecutor());
        // Returning true keeps the job running until QueryVelvaTorTask calls jobFinished from
        // onPostExecute.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        return true;
    }
}
