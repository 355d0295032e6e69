package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.Settings;

import java.time.Duration;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.xiaomi.hardware.aidl.mtdservice.AppKeyInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFeatureParser.class)
public class KeyStoreJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    private final AppKeyInfo hal = AppKeyInfo.getService();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        KeyDevice.reset();
        // A device with every key type: fido, alipay (TrustZone), WeChat soter, widevine L1,
        // passpoint and high precision positioning.
        ShadowSystemProperties.override("persist.vendor.sys.pay.fido", "fido-aaid");
        ShadowSystemProperties.override("ro.hardware.keystore", "qsee");
        ShadowSystemProperties.override("persist.vendor.sys.pay.widevine", "1");
        ShadowSystemProperties.override("ro.vendor.net.enable_passpoint_r1", "1");
        ShadowSystemProperties.override("ro.vendor.gnss.edgnss.downloadQxwzAk", "1");
        ShadowFeatureParser.FEATURES.put("type_soter_finger_pay", 1);
        ShadowFeatureParser.FEATURES.put("support_widevine_l1", 2);
        server = CloudServer.start();
        for (String type : new String[] {"fido", "alipay", "widevine"}) {
            KeyDevice.serverKey(server, type, 1);
        }
        server.store.put(null, "appkey/passpoint/version", "1");
        server.store.put(null, "appkey/qianxun/version", "1");
        Settings.Global.putInt(app.getContentResolver(), "clause_agreed", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runJob(int jobId) throws InterruptedException {
        KeyStoreJobService service = Robolectric.buildService(KeyStoreJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null));
        ShadowJobService shadow = shadowOf(service);
        KeyDevice.await(shadow::getIsJobFinished);
    }

    @Test
    public void bootSchedulesTheCheckThatLoadsEveryKey() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        JobInfo boot = scheduler.getPendingJob(1101);
        assertEquals(Duration.ofMinutes(4).toMillis(), boot.getMinLatencyMillis());

        runJob(boot.getId());

        assertEquals(1, hal.fido_key_get_version());
        assertEquals(1, hal.ifaa_key_get_version());
        assertEquals(1, hal.widevine_get_version());
        assertEquals(1, hal.soter_get_state());
        assertEquals(hal.soter_generate().length(),
                server.store.get(null, "externalkey/weixin/uploaded/" + KeyDevice.fid()).length());
        KeyRecordStore store = KeyRecordStore.getInstance(app);
        for (String name : new String[] {"fido", "alipay", "widevine", "wechat"}) {
            assertTrue(name, store.getUpdateTime(name) > 0);
        }
        // Passpoint and positioning keys need the device's key store and security chip, which
        // this machine lacks: they are not updated.
        assertEquals(-1, store.getUpdateTime("passpoint"));
        assertEquals(-1, store.getUpdateTime("qianxun"));
        JobInfo periodic = scheduler.getPendingJob(1100);
        assertEquals(Duration.ofDays(1).toMillis(), periodic.getIntervalMillis());
        assertTrue(periodic.isPersisted());
    }

    @Test
    public void withoutTheUserAgreementNoKeyIsFetchedAndTheCheckWaitsSixHours() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), "clause_agreed", 0);

        runJob(1100);

        assertEquals(0, hal.ifaa_key_get_version());
        assertNull(server.store.get(null, "externalkey/alipay/issued/" + KeyDevice.fid()));
        assertEquals(Duration.ofHours(6).toMillis(), scheduler.getPendingJob(1100).getIntervalMillis());
    }

    @Test
    public void networkFailuresRetryEveryFiveMinutesUntilThirtyRetries() throws Exception {
        server.stop();
        // Five minutes, as far as the platform's shortest period allows.
        long retry = Math.max(Duration.ofMinutes(5).toMillis(), JobInfo.getMinPeriodMillis());
        for (int run = 1; run <= 30; run++) {
            runJob(1100);
            assertEquals(retry, scheduler.getPendingJob(1100).getIntervalMillis());
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        }

        runJob(1100);

        assertEquals(Duration.ofDays(1).toMillis(), scheduler.getPendingJob(1100).getIntervalMillis());
    }
}
