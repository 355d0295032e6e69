/*
 * Downloads an ad image ahead of time as a scheduled job, so Picasso can later serve it without
 * waiting. scheduleDownload puts the URL in the job's extras. onStartJob fetches it and returns
 * true, which keeps the job running until ImageDownloadCallback calls jobFinished. onStopJob
 * cancels the fetch by its tag and asks for the job to be run again.
 */
package com.miui.cloudservice.ad;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AdImageDownloadJobService extends JobService {

    public static void scheduleDownload(Context context, AdInfo adInfo) {
        PersistableBundle extra = new PersistableBundle();
        extra.putString("image_url", adInfo.imageUrl);

        // The fixed job id 255 means scheduling again replaces any pending download job with that
        // id. Any network type is enough, and retries back off exponentially from one second.
        JobInfo jobInfo = new JobInfo.Builder(255,
                new ComponentName(context, AdImageDownloadJobService.class))
                .setExtras(extra)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String url = bundle.getString("image_url");

        RequestCreator request = Picasso.get().load(url);
        request.tag(this);
        request.fetch(new ImageDownloadCallback(this, params));
        // True tells the system the work goes on asynchronously, until the callback calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Picasso.get().cancelTag(this);
        // Returning true asks the scheduler to run the job again later, following the backoff
        // criteria.
        return true;
    }
}
