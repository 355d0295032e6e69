/*
 * Fetches the current privacy policy about once a week through JobScheduler and caches it with
 * PrivacyPolicyStore. scheduleJob registers a persisted periodic job. The system then calls
 * onStartJob, which starts a FetchPolicyTask on a shared single-thread executor, and that task
 * calls jobFinished when it completes. onStopJob cancels the running task.
 */
package com.miui.cloudservice.privacy;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.telephony.DeviceIdProvider;
import com.miui.cloudservice.job.JobSchedulerHelper;
import miui.cloud.common.XLogger;
import miui.telephony.exception.IllegalDeviceException;

public class FetchPrivacyPolicyJobService extends JobService {
    private static final int JOB_ID = 77;

    /**
     * Static, so it is shared by all service instances and fetches run one at a time.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private FetchPolicyTask task;

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = JobSchedulerHelper.getJobScheduler(context);
        // An already pending job is left as it is, so repeated calls neither reset its period nor
        // add a second one.
        if (scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context, FetchPrivacyPolicyJobService.class));

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // any network
        builder.setBackoffCriteria(JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL); // exponential, starting at 30s

        builder.setPeriodic(DateUtils.WEEK_IN_MILLIS);
        builder.setPersisted(true); // recovery when device reboot

        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        task = new FetchPolicyTask(this, params);
        task.executeOnExecutor(executor);
        // True tells the system the work goes on in the background; the job stays open until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so jobFinished is not called for it;
            // returning true asks the system to reschedule the job.
            task.cancel(true);
        }
        return true;
    }

    /**
     * Holds the JobParameters so it can finish exactly the job that started it.
     */
    public class FetchPolicyTask extends AsyncTask<Void, Void, PrivacyPolicy> {
        private final Context context;
        private final JobParameters jobParams;

        private FetchPolicyTask(Context context, JobParameters jobParams) {
            this.context = context;
            this.jobParams = jobParams;
        }
        @Override
        protected PrivacyPolicy doInBackground(Void... voids) {
            try {
                final PrivacyPolicy policy = PrivacyApi.fetchPolicy(this.context, "xiaomicloud",
                        DeviceIdProvider.getDeviceId(this.context));
                // A null policy leaves the previously cached one untouched.
                if (policy != null) {
                    PrivacyPolicyStore.savePolicy(this.context, policy);
                }
            } catch (PrivacyApi.PrivacyApiException | IllegalDeviceException e) {
                XLogger.loge(e);
            } catch (PrivacyApi.TooFrequentException e) {
                XLogger.loge("too frequently: " + e);
            } catch (PrivacyApi.BadResponseException e) {
                XLogger.loge("bad server response: " + e);
            }
            // Null whether the fetch worked or failed; the result only carries completion to
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(PrivacyPolicy policy) {
            // False means no retry is requested, even after a failed fetch; the next periodic run
            // tries again.
            jobFinished(jobParams, false);
        }
    }
}
