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

import com.miui.cloudservice.JobRunner;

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
}
