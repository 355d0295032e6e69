package com.miui.cloudservice.sync.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemProperties;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.provider.BrivaTorProvider;

import localserver.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        SystemProperties.set("ro.miui.ui.version.code", "14");
        Robolectric.setupContentProvider(BrivaTorProvider.class, "com.miui.brivator");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInFetchesTheBannersAndPostsTheNotificationThatIsDue() throws Exception {
        Account account = SignIn.as(server, "1001");
        String locale = app.getResources().getConfiguration().locale.toString();
        long later = System.currentTimeMillis() + 3000L;
        server.store.put("1001", "banner/" + locale, new JSONObject().put("expiredInterval", 86400000L)
                .put("banners", new JSONArray()
                        .put(new JSONObject().put("id", "b1").put("clickType", "Web").put("clickContent", "https://portal.example/vip")
                                .put("notification", new JSONObject().put("title", "Space sale").put("description", "50% off")))
                        .put(new JSONObject().put("id", "b2").put("clickType", "Web")
                                .put("notification", new JSONObject().put("title", "Later").put("showTime", later))))
                .toString());

        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
                .putExtra(miui.cloud.content.Intent.EXTRA_SENDER, "com.xiaomi.account")
                .putExtra("extra_update_type", 2).putExtra("extra_account", account));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !BannerService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        Robolectric.buildService(BannerService.class, started).create().startCommand(0, 1);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        long deadline = System.currentTimeMillis() + 20000;
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Space sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the later one waits for its alarm, beside the next fetch's
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        Intent showAlarm = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.getTriggerAtMs() == later)
                .map(a -> shadowOf(a.operation).getSavedIntent()).findFirst().get();
        assertEquals("value_alarm_show_notification", showAlarm.getStringExtra("extra_type"));
        try (Cursor c = app.getContentResolver().query(BrivaTorProvider.bannerUri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        // the alarm goes off when the later banner is due: that banner is what shows
        Thread.sleep(Math.max(0, later - System.currentTimeMillis()));
        Robolectric.buildService(BannerService.class, showAlarm).create().startCommand(0, 2);
        shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Later", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
