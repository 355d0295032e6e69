/*
 * Tests the ad image download job. A test schedules a download for an ad, runs the pending job
 * directly, and reads from its shadow whether the job finished and whether it asked to be
 * rescheduled. Each test starts a fresh local cloud server and the image loader's provider, and
 * stops the server afterwards.
 */
package com.miui.cloudservice.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.os.Bundle;

import com.miui.cloudservice.JobRunner;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class AdImageDownloadJobServiceTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        AdImages.startImageLoader();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the scheduled download job as JobScheduler does and waits until it has finished. */
    private static ShadowJobService runDownloadJob() throws Exception {
        // Job id 255 is the one scheduleDownload is expected to have used; the job's extras carry
        // the ad to the service.
        JobInfo info = JobRunner.scheduler().getPendingJob(255);
        AdImageDownloadJobService service = Robolectric.setupService(AdImageDownloadJobService.class);
        ShadowJobService job = shadowOf(service);
        // A true return from onStartJob means the work goes on after the call, so the helper then
        // waits until the job reports it has finished.
        assertTrue(service.onStartJob(new JobParameters(null, null, 255, info.getExtras(), new Bundle(), null, 0,
                false, false, false, null, null, null)));
        AdImages.runUntil(job::getIsJobFinished);
        assertTrue(job.getIsJobFinished());
        return job;
    }

    @Test
    public void jobDownloadsThePushedAdImage() throws Exception {
        AdInfo ad = AdImages.ad(AdImages.put(server, "popup.png"), "open_browser_url", "https://example.com/vip");

        AdImageDownloadJobService.scheduleDownload(RuntimeEnvironment.getApplication(), ad);

        // An image the server holds downloads, and the job ends without a reschedule request.
        assertFalse(runDownloadJob().getIsRescheduleNeeded());
    }

    @Test
    public void anImageTheServerLacksIsRetried() throws Exception {
        AdInfo ad = AdImages.ad(server.url() + "/ad/images/gone.png", "open_browser_url", "https://example.com/vip");

        AdImageDownloadJobService.scheduleDownload(RuntimeEnvironment.getApplication(), ad);

        // A URL the server has no image for makes the job finish and ask to be rescheduled.
        assertTrue(runDownloadJob().getIsRescheduleNeeded());
    }
}
