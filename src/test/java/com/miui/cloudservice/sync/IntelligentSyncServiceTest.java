/*
 * Checks that the sync job asks for a sync of each authority that the account syncs automatically,
 * and for none of the others. The test registers two sync adapter types with matching providers
 * and adds an account. It turns master sync on and makes both authorities syncable, but enables
 * auto-sync only for notes. It then waits for application startup to schedule job 127, runs that
 * job through JobRunner, and reads the recorded requests back from Robolectric's
 * ShadowContentResolver status.
 */
package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;

import com.miui.cloudservice.JobRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class IntelligentSyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a provider whose authority matches a sync adapter type. addProviderIfNotPresent
     * returns the ProviderInfo, and the authority set on it afterwards is written back with
     * addOrUpdateProvider.
     */
    private void installCloudProvider(String authority) {
        ProviderInfo provider = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.example." + authority, "Provider"));
        provider.authority = authority;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
    }

    @Test
    public void jobRequestsSyncOfTheAccountsAutoSyncingAuthorities() throws Exception {
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("records", "com.xiaomi", true, true)});
        installCloudProvider("notes");
        installCloudProvider("records");
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setIsSyncable(account, "notes", 1);
        ContentResolver.setIsSyncable(account, "records", 1);
        ContentResolver.setSyncAutomatically(account, "notes", true);
        // Records stays syncable but not auto-syncing, so it is the case the job must skip.
        ContentResolver.setSyncAutomatically(account, "records", false);

        // The app's start schedules the job (the background task runs off the main thread).
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms and gives up after 10 seconds; after that, JobRunner.run is reached
        // whether or not the job showed up.
        while (JobRunner.scheduler().getPendingJob(127) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        JobRunner.run(127);

        // Exactly one request for notes, and its extras tag it as intelligent.
        assertEquals(1, ShadowContentResolver.getStatus(account, "notes").syncRequests);
        assertEquals("intelligent", ShadowContentResolver.getStatus(account, "notes").syncExtras.getString("xiaomi_request"));
        // The third argument makes Robolectric create an empty status when none exists, so a
        // skipped authority reads 0 instead of null.
        assertEquals(0, ShadowContentResolver.getStatus(account, "records", true).syncRequests);
    }
}
