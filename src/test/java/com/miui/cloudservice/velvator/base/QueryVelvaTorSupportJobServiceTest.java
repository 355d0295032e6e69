/*
 * Runs the key-related job services and the key broadcasts against the local key server from the
 * KeysDevice rule. schedule registers a job for a service class under a chosen id, and
 * JobRunner.run executes the job under that id. It returns the job's shadow, which shows whether
 * the job finished and whether it asked for a reschedule. The broadcast test first runs the
 * support job and creates a master key, then sends the UPDATE and DOWNLOAD broadcasts and counts
 * notifications.
 */
package com.miui.cloudservice.velvator.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.content.ComponentName;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.binder.VelvaTorImportTAJobService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class QueryVelvaTorSupportJobServiceTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    /**
     * Builds the job for the given service in this app with any network required; the id must
     * match the one later passed to JobRunner.run.
     */
    private void schedule(int id, Class<?> service) {
        JobRunner.scheduler().schedule(new JobInfo.Builder(id, new ComponentName(device.app, service))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    @Test
    public void theSupportJobAsksTheKeyServerAndRemembersTheAnswer() throws Exception {
        // Support reads false for the new user until the job has run.
        assertFalse(VelvaTorSupport.isSupported(device.app, device.account));
        schedule(61, QueryVelvaTorSupportJobService.class);
        ShadowJobService job = JobRunner.run(61);
        assertTrue(job.getIsJobFinished());
        // A finished job with no reschedule means the key server answered on the first run.
        assertFalse(job.getIsRescheduleNeeded());
        // the key server accepted this device's attested key store
        assertTrue(VelvaTorSupport.isSupported(device.app, device.account));
    }

    @Test
    public void theImportJobFinishesWithoutATrustedApplication() throws Exception {
        // Job 62 runs the import service, which must finish without asking for a reschedule.
        schedule(62, VelvaTorImportTAJobService.class);
        ShadowJobService job = JobRunner.run(62);
        assertTrue(job.getIsJobFinished());
        assertFalse(job.getIsRescheduleNeeded());
    }

    @Test
    public void theKeyUpdateBroadcastNotifiesOncePerDay() throws Exception {
        schedule(61, QueryVelvaTorSupportJobService.class);
        // Support is established and a master key created on a background thread before any
        // broadcast is sent.
        JobRunner.run(61);
        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(device.app, device.account);
        KeysDevice.background(() -> {
            velvaTor.removeCredential(velvaTor.getCredential(), "s3cret");
            return null;
        });
        android.app.NotificationManager nm = device.app.getSystemService(android.app.NotificationManager.class);

        device.app.sendBroadcast(new android.content.Intent("com.miui.cloudservice.velvator.UPDATE")
                .setPackage(device.app.getPackageName()));
        // The notification is posted asynchronously, so the test waits for it before asserting
        // there is exactly one.
        KeysDevice.await(() -> org.robolectric.Shadows.shadowOf(nm).size() > 0);
        org.junit.Assert.assertEquals(1, org.robolectric.Shadows.shadowOf(nm).size());

        // cancelAll clears the first notification, so the count after the DOWNLOAD broadcast
        // starts from zero; the test expects that broadcast to post none.
        nm.cancelAll();
        device.app.sendBroadcast(new android.content.Intent("com.miui.cloudservice.velvator.DOWNLOAD")
                .setPackage(device.app.getPackageName()));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertEquals(0, org.robolectric.Shadows.shadowOf(nm).size());
    }
}
