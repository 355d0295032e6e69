/*
 * Query task for the one-shot banner job. After the fetch ends, it reports the job finished to its
 * service on the main thread.
 */
package com.miui.cloudservice.sync.banner;

import android.app.job.JobParameters;
import android.content.Context;

class ImmediateQueryTask extends BannerQueryTask {
    final BannerJobService service;
    final JobParameters jobParameters;

    ImmediateQueryTask(BannerJobService service, Context context, String userId, JobParameters params) {
        super(context, userId);
        this.service = service;
        jobParameters = params;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // False asks for no retry, even when the fetch failed.
        service.jobFinished(jobParameters, false);
    }
}
