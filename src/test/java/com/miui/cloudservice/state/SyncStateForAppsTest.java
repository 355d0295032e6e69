/*
 * Tests for the app-facing sync state pieces: the bound sync-state service, the daily low-storage
 * reminder, and two gallery space-full notifications. @Before signs in one com.xiaomi account,
 * turns master sync on and offers two adapters, "notes" and the gallery provider, both switched
 * off. Tests that depend on the hour move the default time zone, and @After puts it back. Work the
 * app does off the main thread is awaited with waitFor.
 */
package com.miui.cloudservice.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.util.BrivaTorStorageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncStateForAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the zone, so restoreZone
     * can undo it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Account account;

    @Before
    public void signIn() {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("com.miui.gallery.cloud.provider", "com.xiaomi", true, true)});
        account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setMasterSyncAutomatically(true);
        BrivaTorStorageHelper.refresh(app);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and then sleeping 10 ms on each pass. On
     * timeout it returns quietly, so the assertion that follows reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void boundServiceAnswersTheAccountsSyncStateAndCallsBack() throws Exception {
        Intent bind = new Intent(app, BrivaTorSyncStateService.class);
        // The service is created and onBind is called directly; no ServiceConnection is involved.
        BrivaTorSyncStateService service = Robolectric.buildService(BrivaTorSyncStateService.class, bind).create().get();
        // For a Stub in the same process, asInterface returns the local object, so calls run
        // without a binder round trip.
        IBrivaTorSyncStateService api = IBrivaTorSyncStateService.Stub.asInterface(service.onBind(bind));
        List<String> told = new ArrayList<>();
        api.registerCallback(new StateCallback.Stub() {
            @Override
            public void onStateChanged(String state) {
                told.add(state);
            }
        });

        // The answer comes through the callback asynchronously, hence the wait for the first
        // state.
        api.checkSyncState(false);
        waitFor(() -> !told.isEmpty());
        // With both adapters off, the state is ALL_SYNC_OFF; each checkSyncState adds one callback
        // entry.
        assertEquals("ALL_SYNC_OFF", api.getSyncState());
        assertEquals(List.of("ALL_SYNC_OFF"), told);

        ContentResolver.setSyncAutomatically(account, "notes", true);
        api.checkSyncState(false);
        waitFor(() -> told.size() == 2);
        // One of the two adapters is on and the other is off, which gives SYNCED_WITH_OFF; this is
        // the second callback.
        assertEquals("SYNCED_WITH_OFF", api.getSyncState());

        ContentResolver.setMasterSyncAutomatically(false);
        api.checkSyncState(false);
        waitFor(() -> told.size() == 3);
        // With master sync off, the state is MASTER_SYNC_OFF even though "notes" is still switched
        // on.
        assertEquals("MASTER_SYNC_OFF", told.get(2));
    }

    @Test
    public void dailyReminderTellsThatPhoneStorageIsLowAndArmsTheNextDay() {
        // The reminder runs between 20:00 and 21:59: pick the zone in which it is 20:xx now.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // Hours to add to UTC to reach 20:xx. With UTC hour 23: (20 − 23 + 24) % 24 = 21, which is
        // above 14, so 21 − 24 = −3 and the zone is "GMT-3". Mapping values above 14 to negative
        // keeps the offset within the real zone range.
        long offset = (20 - utcHour + 24) % 24;
        // %+d always writes a sign, for example "GMT+5" or "GMT-3".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));

        ContentResolver.setSyncAutomatically(account, "notes", true);
        // A sticky broadcast stays retrievable after it is sent, so a service started later can
        // still see that storage is low.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));

        // Runs onStartCommand once with flags 0 and startId 1, on the test thread.
        Robolectric.buildService(BrivaTorSyncNotificationService.class).startCommand(0, 1);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.brivator_notif_title_memory_low),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The next day's reminder must be armed as an alarm.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void spaceFullCheckNotifiesWhenGalleryPhotosWaitOnWifi() throws Exception {
        ContentResolver.setSyncAutomatically(account, "com.miui.gallery.cloud.provider", true);
        // The gallery switch is on and the active network is a connected Wi-Fi network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The action string must match the app's receiver exactly, spelling included. The title is
        // expected to carry the unsynced count, 12.
        app.sendBroadcast(new Intent("com.miui.cloudservice.CLOUD_SAPCE_FULL_CHECK").setPackage(app.getPackageName())
                .putExtra("unsynced_count", 12).putExtra("increase_count", 3));
        // Notification id 101 is the one the space-full check posts.
        waitFor(() -> shadowOf(notifications).getNotification(101) != null);

        Notification notification = shadowOf(notifications).getNotification(101);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("12"));
    }

    @Test
    public void galleryUploadFailingOnFullSpaceNotifiesUntilSpaceIsBack() throws Exception {
        // Outside the quiet hours (01:00 to 06:59): pick the zone in which it is 12:xx now.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // Same calculation as the reminder test, aimed at 12:xx. With UTC hour 2: (12 − 2 + 24) %
        // 24 = 10, so the zone is "GMT+10".
        long offset = (12 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // is_space_full true with 23 unsynced items posts notification 2010, whose title carries
        // 23.
        app.sendBroadcast(new Intent("com.miui.cloudservice.CLOUD_SAPCE_FULL_UPLOAD").setPackage(app.getPackageName())
                .putExtra("is_space_full", true).putExtra("unsynced_count", 23));
        waitFor(() -> shadowOf(notifications).getNotification(2010) != null);
        Notification notification = shadowOf(notifications).getNotification(2010);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("23"));

        // The same broadcast with is_space_full false must cancel that notification.
        app.sendBroadcast(new Intent("com.miui.cloudservice.CLOUD_SAPCE_FULL_UPLOAD").setPackage(app.getPackageName())
                .putExtra("is_space_full", false).putExtra("unsynced_count", 23));
        waitFor(() -> shadowOf(notifications).getNotification(2010) == null);
        assertNull(shadowOf(notifications).getNotification(2010));
    }
}
