/*
 * Job service that runs each started job as a KeyStoreJobTask on the shared thread pool.
 */
package com.miui.cloudservice.alipay.provision;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

public class KeyStoreJobService extends JobService {
    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        int jobId = jobParameters.getJobId();
        miui.util.Log.d("KeyStoreJobService", "onStartJob id : " + jobId);
        new KeyStoreJobTask(this, this, jobId, jobParameters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // True tells the scheduler that the work continues on another thread after this returns.
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the scheduler not to reschedule a job that was stopped.
        return false;
    }
}
