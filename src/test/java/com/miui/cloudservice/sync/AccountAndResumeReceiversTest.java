/*
 * Tests the account-change and sync-resume receivers, using the provider's sync-pause table. setUp
 * registers BrivaTorProvider under "com.miui.brivator", adds one com.xiaomi account and offers
 * "notes" and "call_log" adapters. A pause is a row holding an authority and an absolute
 * resume_time in epoch milliseconds. accountChanged sends the post-change broadcast with type 1
 * for sign-out and type 2 for sign-in, as the tests use them.
 */
package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;

import com.miui.cloudservice.notes.NotesUtils;
import com.miui.cloudservice.provider.BrivaTorProvider;
import com.miui.cloudservice.util.PermissionUtils;

import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AccountAndResumeReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void setUp() {
        SystemProperties.set("ro.miui.ui.version.code", "14");
        // The provider must be registered before any pause row is inserted or counted.
        Robolectric.setupContentProvider(BrivaTorProvider.class, "com.miui.brivator");
        account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("call_log", "com.xiaomi", true, true)});
    }

    /**
     * resume_time is compared with the current time, so a past value marks a pause that has
     * already ended.
     */
    private void pause(String authority, long resumeTime) {
        ContentValues values = new ContentValues();
        values.put("authority", authority);
        values.put("resume_time", resumeTime);
        app.getContentResolver().insert(BrivaTorProvider.syncPauseUri, values);
    }

    /**
     * Counts every pause row; try-with-resources closes the cursor.
     */
    private int pausedCount() {
        try (Cursor c = app.getContentResolver().query(BrivaTorProvider.syncPauseUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * The sender extra names the account app, and the account rides along as an extra. Idling the
     * main looper delivers the broadcast before returning.
     */
    private void accountChanged(int type) {
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
                .putExtra(miui.cloud.content.Intent.EXTRA_SENDER, "com.xiaomi.account")
                .putExtra("extra_update_type", type).putExtra("extra_account", account));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signOutForgetsThePausesAndTheAccountsSyncState() {
        // A pause still running for another minute, so only sign-out can remove it.
        pause("notes", System.currentTimeMillis() + 60000);
        NotesUtils.setSyncedBefore(app, true);
        PermissionUtils.setPermissionFlag(app, "key_user_agree_sync_compliance_permission", true);

        // After sign-out, the pause rows, the notes synced-before flag and the
        // compliance-permission flag must all be cleared.
        accountChanged(1);

        assertEquals(0, pausedCount());
        assertFalse(NotesUtils.getSyncedBefore(app));
        assertFalse(PermissionUtils.isPermissionFlagSet(app, "key_user_agree_sync_compliance_permission"));
    }

    @Test
    public void signInQueriesQuotaAndMembershipAtOnce() {
        // Sign-in must leave jobs 191 and 207 pending and must write "key_account_international"
        // into the account's user data.
        accountChanged(2);

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(191));
        assertNotNull(scheduler.getPendingJob(207));
        assertEquals("2", AccountManager.get(app).getUserData(account, "key_account_international"));
    }

    @Test
    public void aPauseArmsTheAlarmAndACheckResumesTheSyncsWhosePauseEnded() {
        // Gives each authority an installed provider under "com.example." + authority.
        for (String authority : new String[] {"notes", "call_log"}) {
            ProviderInfo provider = shadowOf(app.getPackageManager())
                    .addProviderIfNotPresent(new ComponentName("com.example." + authority, "Provider"));
            provider.authority = authority;
            shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        }
        long callLogResume = System.currentTimeMillis() + 3600000;
        // The notes pause ended one second ago, and the call_log pause ends in 3,600,000 ms, one
        // hour from now.
        pause("notes", System.currentTimeMillis() - 1000);
        pause("call_log", callLogResume);

        // createIntent(app, "check") builds the intent the receiver uses to look for ended pauses.
        app.sendBroadcast(SyncResumeReceiver.createIntent(app, "check"));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the call_log row is left, because the ended notes pause was removed.
        assertEquals(1, pausedCount());
        // a pause arms the resume alarm for the earliest pause still running
        assertEquals(callLogResume, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
        // The resumed authority gets exactly one sync request.
        assertEquals(1, ShadowContentResolver.getStatus(account, "notes").syncRequests);
        // Passing true makes the shadow create an empty status if none exists, so an untouched
        // call_log reads as 0 requests.
        assertTrue(ShadowContentResolver.getStatus(account, "call_log", true).syncRequests == 0);
    }
}
