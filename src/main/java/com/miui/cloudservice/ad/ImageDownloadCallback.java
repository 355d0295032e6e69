/*
 * Ends the job started by AdImageDownloadJobService.onStartJob. A failure calls jobFinished asking
 * for a reschedule, so the job's exponential backoff applies; a success finishes without one. Both
 * outcomes log at error level.
 */
package com.miui.cloudservice.ad;

import android.app.job.JobParameters;

import com.squareup.picasso.Callback;

class ImageDownloadCallback implements Callback {
    final AdImageDownloadJobService service;
    final JobParameters params;

    ImageDownloadCallback(AdImageDownloadJobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void onError(Exception e) {
        miui.cloud.common.XLogger.error("AdImageDownloadJob", "download image failed");
        service.jobFinished(params, true);
    }

    @Override
    public void onSuccess() {
        miui.cloud.common.XLogger.error("AdImageDownloadJob", "download image success");
        service.jobFinished(params, false);
    }
}
