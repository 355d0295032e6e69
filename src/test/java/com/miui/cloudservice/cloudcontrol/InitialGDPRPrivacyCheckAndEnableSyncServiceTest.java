/*
 * Checks the service that turns on sync for a list of authorities. With an account present, the
 * listed authorities and master sync end up enabled while other authorities stay off. Without an
 * account, nothing is enabled. Each test builds the service through Robolectric and starts it. The
 * test then waits, because the switches are set after startCommand returns.
 */
package com.miui.cloudservice.cloudcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InitialGDPRPrivacyCheckAndEnableSyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls every 20 ms for up to 10 seconds and returns quietly on timeout, so the asserts that
     * follow are what report a failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void startedWithAuthoritiesTurnsTheirSyncOnForTheAccount() throws Exception {
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // start is expected to post a service intent, which the next line takes from the shadow
        // application and uses to build the real service.
        InitialGDPRPrivacyCheckAndEnableSyncService.start(app, Arrays.asList("notes", "com.android.contacts"));
        Intent started = shadowOf(app).getNextStartedService();

        ServiceController<InitialGDPRPrivacyCheckAndEnableSyncService> service =
                Robolectric.buildService(InitialGDPRPrivacyCheckAndEnableSyncService.class, started).create();
        // A foreground notification must exist right after create, before startCommand.
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        service.startCommand(0, 1);
        // Waits on contacts, the last authority in the list, before checking every switch.
        waitFor(() -> ContentResolver.getSyncAutomatically(account, "com.android.contacts"));

        assertTrue(ContentResolver.getSyncAutomatically(account, "notes"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.contacts"));
        // sms was not in the list, so its switch must stay off.
        assertFalse(ContentResolver.getSyncAutomatically(account, "sms"));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void withoutAccountNothingIsEnabled() throws Exception {
        // Builds the start intent by hand with the same authority list extra, because no account
        // is added in this test.
        Intent intent = new Intent(app, InitialGDPRPrivacyCheckAndEnableSyncService.class)
                .putStringArrayListExtra("key_enable_sync_authorities", new ArrayList<>(Arrays.asList("notes")));
        ServiceController<InitialGDPRPrivacyCheckAndEnableSyncService> service =
                Robolectric.buildService(InitialGDPRPrivacyCheckAndEnableSyncService.class, intent).create();
        service.startCommand(0, 1);
        // There is no switch turning on to wait for, so a fixed 300 ms gives the service's work
        // time to finish before the check.
        Thread.sleep(300);
        Account account = new Account("1001", "com.xiaomi");
        // This account was never added to AccountManager, so the service had no account to enable
        // notes for.
        assertFalse(ContentResolver.getSyncAutomatically(account, "notes"));
    }
}
