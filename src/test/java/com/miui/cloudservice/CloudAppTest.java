/*
 * Checks CloudApp's start-up under Robolectric. It creates the notification channel and waits for
 * the clause_agreed broadcast, which sets the global setting and unregisters the receiver. With an
 * account and the sync consent flag set, a new onCreate schedules a fixed set of background jobs
 * and saves a push registration id.
 */
package com.miui.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.miui.cloudservice.util.PermissionUtils;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True while some registered receiver's filter has the clause action.
     */
    private boolean clauseReceiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.miui.clause_agreed"));
    }

    /**
     * Sorted, so a failing comparison lists the job ids in order.
     */
    private Set<Integer> pendingJobs() {
        Set<Integer> ids = new TreeSet<>();
        for (JobInfo job : JobRunner.scheduler().getAllPendingJobs()) {
            ids.add(job.getId());
        }
        return ids;
    }

    @Test
    public void startCreatesTheChannelAndWaitsForTheClause() {
        assertTrue(app instanceof CloudApp);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("CloudServiceChannelId"));
        assertTrue(clauseReceiverRegistered());

        app.sendBroadcast(new Intent("com.miui.clause_agreed"));
        // The broadcast is delivered on the main looper, so the looper is idled before the setting
        // and the receiver are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "clause_agreed", 0));
        assertFalse(clauseReceiverRegistered());
    }

    @Test
    public void withAnAccountTheStartSchedulesTheBackgroundJobs() throws Exception {
        // Signed in and consented before the process (re)starts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        PermissionUtils.setPermissionFlag(app, "key_user_agree_sync_compliance_permission", true);
        // onCreate is called again by hand, so start-up runs with the account and the consent flag
        // already in place.
        app.onCreate();

        Set<Integer> expected = Set.of(29, 45, 77, 95, 127, 159, 175, 223);
        // The jobs are not all scheduled by the time onCreate returns, so the test polls every 20
        // ms for up to 10 s until the set matches, then asserts once so a failure shows the
        // difference.
        long deadline = System.currentTimeMillis() + 10000;
        while (!pendingJobs().equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(expected, pendingJobs());
        assertNotNull(app.getSharedPreferences("mipush_client", 0).getString("reg_id", null));
    }
}
