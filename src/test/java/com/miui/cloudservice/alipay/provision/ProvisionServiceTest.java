package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.xiaomi.hardware.aidl.mtdservice.AppKeyInfo;

@RunWith(RobolectricTestRunner.class)
public class ProvisionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private ServiceController<ProvisionService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        KeyDevice.reset();
        // A device with a TrustZone key store carries the alipay key, one with a FIDO id the fido key.
        ShadowSystemProperties.override("ro.hardware.keystore", "qsee");
        ShadowSystemProperties.override("persist.vendor.sys.pay.fido", "fido-aaid");
        server = CloudServer.start();
        KeyDevice.serverKey(server, "alipay", 1);
        KeyDevice.serverKey(server, "fido", 1);
        service = Robolectric.buildService(ProvisionService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers an intent to the service and, when a task ran, the completion it sends itself. */
    private void deliver(Intent intent) throws InterruptedException {
        service.withIntent(intent).startCommand(0, ++startId);
        if (prefs().getBoolean("running_provision_task", false)) {
            Intent complete = nextStart();
            assertEquals("action.complete_provision_task", complete.getAction());
            service.withIntent(complete).startCommand(0, ++startId);
        }
    }

    /** The next start of this service, past those of other components (the boot's other receivers). */
    private Intent nextStart() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(app);
        while (true) {
            KeyDevice.await(() -> shadowApp.peekNextStartedService() != null);
            Intent next = shadowApp.getNextStartedService();
            if (next.getComponent() != null && ProvisionService.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
    }

    /** The start that the alarm receiver forwards a system broadcast as. */
    private Intent forwarded(String action) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        Intent started = nextStart();
        assertEquals(action, started.getAction());
        return started;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("alipay.provision.service", Context.MODE_PRIVATE);
    }

    @Test
    public void startTaskLoadsTheServersKeyAndArmsTheDailyAlarm() throws Exception {
        KeyDevice.serverKey(server, "alipay", 3);
        long before = System.currentTimeMillis();

        deliver(new Intent("action.start_provision_task"));

        assertEquals(3, AppKeyInfo.getService().ifaa_key_get_version());
        assertEquals(1, AppKeyInfo.getService().fido_key_get_version());
        assertEquals("3", server.store.get(null, "externalkey/alipay/issued/" + KeyDevice.fid()));
        assertFalse(prefs().getBoolean("running_provision_task", true));
        long next = prefs().getLong("next_run_provision_task_time", -1);
        assertTrue(next >= before + AlarmManager.INTERVAL_DAY);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(next, alarm.getTriggerAtMs());

        // The key is current now: the next run asks for the version only.
        server.store.put(null, "externalkey/alipay/issued/" + KeyDevice.fid(), null);
        deliver(new Intent("action.alarm"));
        assertEquals("not due yet", null, server.store.get(null, "externalkey/alipay/issued/" + KeyDevice.fid()));
        deliver(new Intent("action.start_provision_task"));
        assertNull(server.store.get(null, "externalkey/alipay/issued/" + KeyDevice.fid()));
    }

    @Test
    public void bootRunsTheTaskAndASetClockBringsTheNextRunForward() throws Exception {
        deliver(forwarded(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, AppKeyInfo.getService().ifaa_key_get_version());
        long next = prefs().getLong("next_run_provision_task_time", -1);
        assertTrue(next > System.currentTimeMillis());

        // The clock was set back ten days: the next run is a day from the new time, not eleven.
        prefs().edit().putLong("next_run_provision_task_time", next + 10 * AlarmManager.INTERVAL_DAY).commit();
        long before = System.currentTimeMillis();
        deliver(forwarded(Intent.ACTION_TIME_CHANGED));

        next = prefs().getLong("next_run_provision_task_time", -1);
        assertTrue(next >= before + AlarmManager.INTERVAL_DAY && next <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(next, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aNetworkErrorIsRetriedWhenConnectivityReturns() throws Exception {
        server.stop();

        deliver(new Intent("action.start_provision_task"));

        assertTrue(prefs().getBoolean("network_err", false));
        assertEquals(0, AppKeyInfo.getService().ifaa_key_get_version());

        server = CloudServer.start();
        KeyDevice.serverKey(server, "alipay", 1);
        // The system's connectivity broadcast reaches the service through the alarm receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        KeyDevice.await(() -> shadowOf(app).peekNextStartedService() != null);
        deliver(shadowOf(app).getNextStartedService());

        assertEquals(1, AppKeyInfo.getService().ifaa_key_get_version());
        assertFalse(prefs().getBoolean("network_err", true));
    }
}
