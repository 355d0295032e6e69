/*
 * Checks that starting BrivatorRegularSyncService with its action requests a sync only for the
 * cloud-account authority that is set to sync automatically. Three adapters are registered.
 * "notes" is of the account's type with auto-sync on and must get exactly one request. "wifi" is
 * of the same type but its auto-sync is never turned on. Calendar has auto-sync set for the test
 * account, but its adapter belongs to another account type. Neither of the last two may be
 * requested. No earlier sync time is recorded for notes.
 */
package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;

import com.miui.cloudservice.ContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BrivatorRegularSyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void regularSyncRequestsTheAutoSyncingCloudItemsNotSyncedForTwoWeeks() throws Exception {
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("wifi", "com.xiaomi", true, true),
                new SyncAdapterType("com.android.calendar", "com.google", true, true)});
        ContentService.install();
        ContentResolver.setSyncAutomatically(account, "notes", true);
        // The flag is set for the test account even though the calendar adapter is declared for
        // another account type, so only the type check can exclude it.
        ContentResolver.setSyncAutomatically(account, "com.android.calendar", true);

        Robolectric.buildService(BrivatorRegularSyncService.class, new Intent("BrivatorRegularSyncAction"))
                .create().startCommand(0, 1);
        // Polls for up to 300 rounds of 10 ms. The loop only sleeps and never idles the main
        // looper, so it relies on the request being made from another thread.
        for (int i = 0; i < 300 && ShadowContentResolver.getStatus(account, "notes", true).syncRequests == 0; i++) {
            Thread.sleep(10);
        }

        // Exactly one request: a second one would show the item being requested twice in one run.
        assertEquals(1, ShadowContentResolver.getStatus(account, "notes", true).syncRequests);
        assertEquals(0, ShadowContentResolver.getStatus(account, "wifi", true).syncRequests);
        assertEquals(0, ShadowContentResolver.getStatus(account, "com.android.calendar", true).syncRequests);
    }
}
