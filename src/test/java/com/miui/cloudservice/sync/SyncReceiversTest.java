package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertQuotaAndMemberQueriesPending() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(191));
        assertNotNull(scheduler.getPendingJob(207));
    }

    @Test
    public void aMemberStatusRequestQueriesQuotaAndMembershipAtOnce() {
        send(new Intent("com.miui.cloudservice.action.QUERY_MEMBER_STATUS").setPackage(app.getPackageName()));

        assertQuotaAndMemberQueriesPending();
    }

    @Test
    public void aNewLocaleQueriesTheMemberNamesAgain() {
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));

        assertQuotaAndMemberQueriesPending();
    }

    @Test
    public void dataInTransferWithRetriesPostsTheNotification() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Intent intent = new Intent().setComponent(new ComponentName(app, DataInTransferReceiver.class));
        send(new Intent(intent).putExtra("retryTime", 0));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        send(new Intent(intent).putExtra("retryTime", 3));
        assertTrue(shadowOf(nm).getAllNotifications().size() > 0);

        // a later notice of three hours says so
        send(new Intent(intent).putExtra("retryTime", 10800000));
        assertTrue(shadowOf(nm).getNotification(2004).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains("about 3 hours"));
    }
}
