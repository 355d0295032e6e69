/*
 * Checks that the sync items page lists one switch per syncable authority of the account. Each
 * switch shows its provider's label, reflects the current sync flag and writes the flag when
 * clicked. Two adapters are declared, with providers that carry plain labels, and calendar sync is
 * turned on before the page opens. After the main looper is drained, the switches are found by
 * their authority tag.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.Switch;

import com.miui.cloudservice.ContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SyncItemsPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSyncItemsPageListsTheAccountsItemsAndTurnsOneOn() {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("com.android.calendar", "com.xiaomi", true, true)});
        // Each authority gets a provider in its own package, com.example.<authority>. The
        // authority and label are set, and then the info is written back.
        for (String authority : new String[] {"notes", "com.android.calendar"}) {
            ProviderInfo provider = shadowOf(app.getPackageManager())
                    .addProviderIfNotPresent(new ComponentName("com.example." + authority, "Provider"));
            provider.authority = authority;
            // The label is what the page shows as the switch text, as the assertion on notes
            // checks.
            provider.nonLocalizedLabel = authority.equals("notes") ? "Notes" : "Calendar";
            shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        }
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // Only calendar is on, so the two switches start in different states.
        ContentResolver.setSyncAutomatically(account, "com.android.calendar", true);

        Activity page = Robolectric.buildActivity(BrivaTorSyncItemActivity.class,
                new Intent().setClassName(app, BrivaTorSyncItemActivity.class.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Switches are tagged with their authority string.
        Switch notes = page.getWindow().getDecorView().findViewWithTag("notes");
        Switch calendar = page.getWindow().getDecorView().findViewWithTag("com.android.calendar");

        assertEquals("Notes", notes.getText().toString());
        assertFalse(notes.isChecked());
        assertTrue(calendar.isChecked());
        // Clicking the unchecked notes switch stores sync on for notes.
        notes.performClick();
        assertTrue(ContentResolver.getSyncAutomatically(account, "notes"));
    }
}
