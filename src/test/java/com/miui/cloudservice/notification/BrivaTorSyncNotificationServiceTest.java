package com.miui.cloudservice.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SyncAdapters;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.CloudServicePrefs;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorSyncNotificationServiceTest {
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    /** The check only posts in the evening window: a time zone where it is 21:00 now. */
    @Before
    public void evening() {
        zone = TimeZone.getDefault();
        long timeOfDay = System.currentTimeMillis() % (24 * HOUR);
        long offset = ((21 * HOUR - timeOfDay) % (24 * HOUR) + 36 * HOUR) % (24 * HOUR) - 12 * HOUR;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Evening"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyCheckPostsTheMasterSyncOffAlertOnItsSixthRun() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        ContentResolver.setMasterSyncAutomatically(false);
        // The boot broadcast starts the daily cycle.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClass(app, BrivaTorSyncNotificationService.ScheduleSyncNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (int run = 1; run <= 5; run++) {
            JobRunner.run(79);
            assertNull("run " + run, shadowOf(nm).getNotification(2001));
        }
        JobRunner.run(79);

        Notification alert = shadowOf(nm).getNotification(2001);
        assertNotNull(alert);
        assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(alert.contentIntent).getSavedIntent().getAction());
        // Each run schedules the next one.
        assertNotNull(JobRunner.scheduler().getPendingJob(79));
    }

    /** Runs the check once; the notification it left (null for none) and where tapping it leads. */
    private Intent runCheck(String expectedTitle) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.cancelAll();
        JobRunner.run(79);
        Notification posted = shadowOf(nm).getNotification(2001);
        if (expectedTitle == null) {
            assertNull(posted);
            return null;
        }
        assertEquals(expectedTitle, posted.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    /** Each way sync is held up, in the order the check weighs them, and what the user is sent to. */
    @Test
    public void dailyCheckTellsWhatHoldsSyncUpAndOpensWhereToMendIt() throws Exception {
        ContentService.install();
        SyncAdapters.register(app, "notes", "com.android.calendar");
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setMasterSyncAutomatically(true);
        // The weekly and daily reminders started counting over a week ago.
        long weekAgo = System.currentTimeMillis() - 8 * 24 * HOUR;
        CloudServicePrefs.setLong(app, "pref_last_notified_time_BrivaTorAlertSubNotification", weekAgo);
        CloudServicePrefs.setLong(app, "pref_last_notified_time_BrivaTorSyncWithOffNotification", weekAgo);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClass(app, BrivaTorSyncNotificationService.ScheduleSyncNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        String main = BrivaTorMainActivity.class.getName();

        // Every item off (and on Wi-Fi only): the all-off alert opens the main screen.
        Settings.Secure.putInt(app.getContentResolver(), "sync_on_wifi_only", 1);
        assertEquals(main, runCheck(app.getString(R.string.sub_alert_notif_title)).getComponent().getClassName());

        // Notes on, Wi-Fi only and no Wi-Fi: told on the sixth check, it opens the sync settings.
        ContentResolver.setSyncAutomatically(account, "notes", true);
        for (int run = 1; run <= 5; run++) {
            runCheck(null);
        }
        assertEquals(Settings.ACTION_SYNC_SETTINGS,
                runCheck(app.getString(R.string.brivator_notif_title_master_depend_wifi)).getAction());

        // Any network then, the calendar still off: the some-off reminder opens the main screen.
        Settings.Secure.putInt(app.getContentResolver(), "sync_on_wifi_only", 0);
        assertEquals(main, runCheck(app.getString(R.string.brivator_notif_title_sync_with_off)).getComponent().getClassName());

        // Short of space as well: the memory alert comes first and opens the main screen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        assertEquals(main, runCheck(app.getString(R.string.brivator_notif_title_memory_low)).getComponent().getClassName());
    }
}
