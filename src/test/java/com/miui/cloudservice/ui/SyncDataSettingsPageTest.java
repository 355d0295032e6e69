/*
 * Drives the page opened after sign-in through its next button and checks that enabling sync
 * happens in two steps. Empty notes and calendar providers are set up and registered as sync
 * adapters, and one account is added. The page is opened with its action, next is clicked, and the
 * main looper is polled until the page finishes. The page must start the enable service with both
 * authorities but leave sync off. Only running that service's start command by hand turns the
 * flags on, and the test polls for that too.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SyncAdapters;
import com.miui.cloudservice.cloudcontrol.InitialGDPRPrivacyCheckAndEnableSyncService;

import localprovider.CalendarProvider;
import localprovider.NotesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page the account app opens after sign-in (com.xiaomi.action.BRIVATOR_SYNC_DATA_SETTINGS). */
@RunWith(RobolectricTestRunner.class)
public class SyncDataSettingsPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nextWithCloudServiceOnTurnsOnTheAccountsSyncableItems() throws Exception {
        ContentService.install();
        // the phone's notes and calendar, with nothing in them yet
        Robolectric.setupContentProvider(NotesProvider.class, "notes");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        SyncAdapters.register(app, "notes", "com.android.calendar");
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);

        SyncDataSettingsActivity page = Robolectric.buildActivity(SyncDataSettingsActivity.class,
                new Intent("com.xiaomi.action.BRIVATOR_SYNC_DATA_SETTINGS").setClass(app, SyncDataSettingsActivity.class))
                .setup().get();
        // Idles once so the work the page posts during setup runs before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_next).performClick();
        // The click's work may finish off the main thread. The loop alternates idling the main
        // looper with a short sleep and gives up after 20 seconds. The assertion that follows
        // turns a timeout into a failure.
        long deadline = System.currentTimeMillis() + 20000;
        while (!page.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(page.isFinishing());

        // getNextStartedService pops the first service intent the page started, or returns null if
        // there is none.
        Intent enable = shadowOf(app).getNextStartedService();
        assertNotNull(enable);
        assertEquals(InitialGDPRPrivacyCheckAndEnableSyncService.class.getName(), enable.getComponent().getClassName());
        // Comparing the list's string form checks both contents and order: notes first, then
        // calendar, the order they were registered in.
        assertEquals("[notes, com.android.calendar]", String.valueOf(enable.getStringArrayListExtra("key_enable_sync_authorities")));
        // Sync is still off here because Robolectric only records a started service and does not
        // run it.
        assertFalse(ContentResolver.getSyncAutomatically(account, "notes"));
        // create() then startCommand(flags 0, startId 1) runs the service with the recorded
        // intent.
        Robolectric.buildService(InitialGDPRPrivacyCheckAndEnableSyncService.class, enable).create().startCommand(0, 1);
        // The loop waits only on calendar, the second authority. The asserts below then check
        // both.
        deadline = System.currentTimeMillis() + 10000;
        while (!ContentResolver.getSyncAutomatically(account, "com.android.calendar") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(ContentResolver.getSyncAutomatically(account, "notes"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
    }
}
