/*
 * Runs the key check job against a local cloud server and a device that supports every key type.
 * The tests check which keys reach the key HAL, the update times recorded under each key name, and
 * how the job reschedules itself. Setup installs the local key store provider, the signature chip
 * and the soter key service, removes or resets them in teardown, and marks the user agreement as
 * accepted. The tests cover a run triggered by boot, a run without the agreement and a series of
 * network failures.
 */
package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.Settings;

import java.security.Security;
import java.time.Duration;

import localkeystore.AndroidKeyStoreProvider;
import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.cloud.security.signature.SignatureUtils;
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
        AndroidKeyStoreProvider.install();
        SignatureUtils.installChip();
        KeyDevice.installMtService(app);
        // A device with every key type: fido, alipay (TrustZone), WeChat soter, widevine L1,
        // passpoint, device attestation (key box) and high precision positioning.
        ShadowSystemProperties.override("persist.vendor.sys.pay.fido", "fido-aaid");
        ShadowSystemProperties.override("ro.hardware.keystore", "qsee");
        ShadowSystemProperties.override("persist.vendor.sys.pay.widevine", "1");
        ShadowSystemProperties.override("ro.vendor.net.enable_passpoint_r1", "1");
        ShadowSystemProperties.override("ro.vendor.gnss.edgnss.downloadQxwzAk", "1");
        // These values are fed to the shadow feature parser as the device's feature list.
        ShadowFeatureParser.FEATURES.put("type_soter_finger_pay", 1);
        ShadowFeatureParser.FEATURES.put("support_widevine_l1", 2);
        ShadowFeatureParser.FEATURES.put("support_keybox", 2);
        server = CloudServer.start();
        // Each of these key types gets version 1 on the server; the two app key types get the
        // random app key with "account" sealed under it.
        for (String type : new String[] {"fido", "alipay", "widevine", "attestation"}) {
            KeyDevice.serverKey(server, type, 1);
        }
        for (String type : new String[] {"passpoint", "qianxun"}) {
            KeyDevice.serverAppKey(server, type, "account");
        }
        // Agreed here; one test turns it back off.
        Settings.Global.putInt(app.getContentResolver(), "clause_agreed", 1);
    }

    @After
    public void tearDown() {
        server.stop();
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        SignatureUtils.removeChip();
    }

    @Test
    public void bootSchedulesTheCheckThatLoadsEveryKey() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver runs only when the main looper is idled.
        shadowOf(app.getMainLooper()).idle();
        JobInfo boot = scheduler.getPendingJob(1101);
        // The boot check waits at least four minutes, 240000 ms.
        assertEquals(Duration.ofMinutes(4).toMillis(), boot.getMinLatencyMillis());

        KeyDevice.runJob(boot.getId());

        assertEquals(1, hal.fido_key_get_version());
        assertEquals(1, hal.ifaa_key_get_version());
        assertEquals(1, hal.widevine_get_version());
        assertEquals(1, hal.soter_get_state());
        assertEquals(1, hal.external_key_version(2));
        // Only the length is compared: the server holds what the device uploaded for the soter
        // key, under the device's id.
        assertEquals(hal.soter_generate().length(),
                server.store.get(null, "externalkey/weixin/uploaded/" + KeyDevice.fid()).length());
        KeyRecordStore store = KeyRecordStore.getInstance(app);
        // Every named key, the app key types included, has a recorded update time.
        for (String name : new String[] {"fido", "alipay", "widevine", "wechat", "attestation", "passpoint", "qianxun"}) {
            assertTrue(name, store.getUpdateTime(name) > 0);
        }
        JobInfo periodic = scheduler.getPendingJob(1100);
        // After a successful run the periodic check repeats daily and survives a reboot.
        assertEquals(Duration.ofDays(1).toMillis(), periodic.getIntervalMillis());
        assertTrue(periodic.isPersisted());
    }

    @Test
    public void withoutTheUserAgreementNoKeyIsFetchedAndTheCheckWaitsSixHours() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), "clause_agreed", 0);

        KeyDevice.runJob(1100);

        // Without the agreement nothing is loaded or issued, and the check comes back after six
        // hours instead of a day.
        assertEquals(0, hal.ifaa_key_get_version());
        assertNull(server.store.get(null, "externalkey/alipay/issued/" + KeyDevice.fid()));
        assertEquals(Duration.ofHours(6).toMillis(), scheduler.getPendingJob(1100).getIntervalMillis());
    }

    @Test
    public void networkFailuresRetryEveryFiveMinutesUntilThirtyRetries() throws Exception {
        // With the server down, every fetch fails as a network error.
        server.stop();
        // Five minutes, as far as the platform's shortest period allows.
        long retry = Math.max(Duration.ofMinutes(5).toMillis(), JobInfo.getMinPeriodMillis());
        for (int run = 1; run <= 30; run++) {
            KeyDevice.runJob(1100);
            assertEquals(retry, scheduler.getPendingJob(1100).getIntervalMillis());
            // The clock moves five minutes between runs, as it would between retries.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        }

        // The 31st failing run gives up the short period and returns to the daily check.
        KeyDevice.runJob(1100);

        assertEquals(Duration.ofDays(1).toMillis(), scheduler.getPendingJob(1100).getIntervalMillis());
    }
}
