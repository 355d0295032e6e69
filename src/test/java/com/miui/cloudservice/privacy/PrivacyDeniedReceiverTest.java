/*
 * Checks that the privacy denial broadcast turns automatic sync off and records the grant as
 * withdrawn. Setup registers a notes sync adapter and a provider for its authority. It adds
 * account 1001 with notes sync on and the privacy grant set. It then sends the broadcast and waits
 * for the denial to be recorded.
 */
package com.miui.cloudservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDeniedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void denialTurnsSyncOffAndWithdrawsTheGrant() throws Exception {
        // the notes app and its cloud sync adapter
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {new SyncAdapterType("notes", "com.xiaomi", true, true)});
        // The provider gives the notes authority a package that owns it on this device.
        shadowOf(app.getPackageManager()).addProviderIfNotPresent(new ComponentName("com.miui.notes", "com.miui.notes.NotesProvider")).authority = "notes";
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setSyncAutomatically(account, "notes", true);
        PrivacyHelper.setPrivacyGranted(app, true);

        // setPackage limits the implicit broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.xiaomi.action.BRIVATOR_PRIVACY_DENIED").setPackage(app.getPackageName()));
        // Polls for up to 10 seconds until the denial is recorded, idling the main looper where
        // the receiver runs.
        long end = System.currentTimeMillis() + 10000;
        while (!PrivacyHelper.isCloudPrivacyDenied(app) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse(ContentResolver.getSyncAutomatically(account, "notes"));
        // The -1 default tells a missing setting apart from the 0 written on denial.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "brivator_gdpr_permission_granted", -1));
    }
}
