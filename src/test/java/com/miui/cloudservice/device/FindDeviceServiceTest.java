package com.miui.cloudservice.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.finddevice.FindDeviceSettingServiceTest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import localserver.CloudServer;

import miui.net.CloudManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private String token;
    private String deviceId;
    private ServiceController<FindDeviceService> service;

    @Before
    public void enableFindDevice() throws Exception {
        server = CloudServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d11e4b7a5");
        Account account = SignIn.as(server, "1001");
        token = FindDeviceSettingServiceTest.enable(server, account);
        deviceId = CloudManager.getDeviceId(app);
        service = Robolectric.buildService(FindDeviceService.class).create();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A command as the push channel delivers it, signed with the find-device token. */
    private Intent command(String action, String cmd, String msgId, String password) {
        String text = cmd + "," + msgId + ",1700000000," + (password == null ? "" : password + ",") + token;
        return new Intent(action).putExtra("android.intent.extra.device_msgId", msgId)
                .putExtra("android.intent.extra.device_time", "1700000000")
                .putExtra("android.intent.extra.device_cmd", cmd)
                .putExtra("android.intent.extra.lock_password", password)
                .putExtra("android.intent.extra.device_digest", Md5.getLastMd5Digest(text, 6));
    }

    private void send(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            result = value.get();
        }
        return result;
    }

    @Test
    public void noiseRingsShowsTheStopDialogAndStopNoiseRestoresTheVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);

        send(command("miui.intent.action.NOISE", "noise", "m1", null));

        assertEquals("noise", await(() -> server.store.get("1001", "finddevice/" + deviceId + "/receipt/m1")));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(StopNoiseActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // the user taps OK on the dialog: the activity asks the service to stop
        StopNoiseActivity dialog = Robolectric.buildActivity(StopNoiseActivity.class, shown).setup().get();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        send(shadowOf(app).getNextStartedService());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void lockBroadcastsTheLockWithTheGivenPassword() throws Exception {
        send(command("miui.intent.action.LOCK_DEVICE", "lock", "m2", "2468"));

        assertEquals("lock", await(() -> server.store.get("1001", "finddevice/" + deviceId + "/receipt/m2")));
        Intent lock = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "miui.intent.action.LOCK_DEVICE".equals(i.getAction())).findFirst().get();
        assertEquals("2468", lock.getStringExtra("android.intent.extra.lock_password"));
        assertEquals(token, lock.getStringExtra("android.intent.extra.device_token"));
    }

    @Test
    public void anAppWithoutTheFindDevicePermissionDoesNotHearTheLock() throws Exception {
        List<Intent> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("miui.intent.action.LOCK_DEVICE"), Context.RECEIVER_EXPORTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        shadowOf(app).denyPermissions("com.miui.cloudservice.permission.FIND_DEVICE");

        send(command("miui.intent.action.LOCK_DEVICE", "lock", "m6", "2468"));

        assertEquals("lock", await(() -> server.store.get("1001", "finddevice/" + deviceId + "/receipt/m6")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void wipeOpensTheFactoryResetOfSettings() throws Exception {
        send(command("miui.intent.action.WIPE_DATA", "wipe", "m3", null));

        Intent wipe = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("com.android.settings.Settings", wipe.getComponent().getClassName());
        assertTrue(wipe.getBooleanExtra("clear_all", false));
    }

    @Test
    public void locationRequestReportsTheLocationToTheServer() throws Exception {
        send(command("miui.intent.action.REQUEST_LOCATION", "location", "m4", null));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        await(() -> shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() ? null : true);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(locationManager).simulateLocation(fix);

        String stored = await(() -> server.store.get("1001", "finddevice/" + deviceId + "/location/m4"));
        assertNotNull(stored);
        assertEquals("39.9", new JSONObject(stored).getString("latitude"));
        assertEquals("116.4", new JSONObject(stored).getString("longitude"));
    }

    @Test
    public void commandWithAWrongDigestIsIgnored() throws Exception {
        Intent forged = command("miui.intent.action.NOISE", "noise", "m5", null)
                .putExtra("android.intent.extra.device_digest", "000000");
        send(forged);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.store.get("1001", "finddevice/" + deviceId + "/receipt/m5"));
    }
}
