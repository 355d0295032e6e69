/*
 * Checks the daily stats job, run as job 63. It writes the master sync state and each cloud
 * authority's sync switch into MiStat user properties. It writes them at most once per
 * STAT_INTERVAL_MS, judged by the time stored under "key_stat_last_wake_time" in
 * CloudServicePrefs. installCloudAuthority must run before the job so the authority counts as an
 * installed com.xiaomi adapter with a provider.
 */
package com.miui.cloudservice.stat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.xiaomi.stat.MiStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a com.xiaomi sync adapter for the authority and a provider that answers it under
     * the package "com.example." + authority. Both are needed for the job to see the authority.
     */
    private void installCloudAuthority(String authority) {
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType(authority, "com.xiaomi", true, true)});
        ProviderInfo provider = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.example." + authority, "Provider"));
        provider.authority = authority;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
    }

    @Test
    public void dailyJobRecordsTheSyncSwitchesAtMostOnceInTwoHours() throws Exception {
        installCloudAuthority("notes");
        Account account = Stats.signIn(app);
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setSyncAutomatically(account, "notes", true);
        StatService.scheduleDailyJob(app);

        // JobRunner.run executes pending job 63 in the test thread.
        JobRunner.run(63);
        assertEquals("value_positive", MiStat.getUserProperties().get("master_sync_daily_status"));
        // Per-authority properties are named "_" plus the authority, so "notes" becomes "_notes".
        assertEquals("open", MiStat.getUserProperties().get("_notes"));

        ContentResolver.setSyncAutomatically(account, "notes", false);
        JobRunner.run(63);
        // The switch is off, but the run came straight after the first one, inside the interval,
        // so the stored value is still "open".
        assertEquals("open", MiStat.getUserProperties().get("_notes"));

        // As if that last run had been two hours ago.
        CloudServicePrefs.setLong(app, "key_stat_last_wake_time", System.currentTimeMillis() - StatService.STAT_INTERVAL_MS);
        JobRunner.run(63);
        // With the last run moved back a full interval, the job records again and now sees the
        // switch off.
        assertEquals("close", MiStat.getUserProperties().get("_notes"));
    }
}
