/*
 * Checks that confirming the sync alert turns on automatic sync for the account and closes the
 * alert. The test declares one calendar sync adapter and a matching provider, adds one account,
 * and then opens the alert activity. It clicks the dialog's positive button and drains the main
 * looper. Last, it asserts that the calendar flag is on and that the activity is finishing.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.ContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The sync alert other apps open. */
@RunWith(RobolectricTestRunner.class)
public class SyncAlertActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void acceptingTheAlertTurnsOnTheAccountsSync() {
        ContentService.install();
        // The adapter uses the same account type as the account added below. Both booleans
        // (user-visible, supports upload) are true.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("com.android.calendar", "com.xiaomi", true, true)});
        // A provider in its own package gets the calendar authority. The authority is set on the
        // returned info, and the info is written back with addOrUpdateProvider.
        ProviderInfo provider = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.example.calendar", "Provider"));
        provider.authority = "com.android.calendar";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);

        Activity alert = Robolectric.buildActivity(BrivaTorSyncAlertActivity.class,
                new Intent().setClassName(app, BrivaTorSyncAlertActivity.class.getName())).setup().get();
        // The alert is shown as a dialog during setup, so the latest dialog is the one to click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handling may be posted to the main looper, and idling runs it before the
        // assertions read the flag.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        assertTrue(alert.isFinishing());
    }
}
