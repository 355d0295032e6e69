/*
 * Tests turning find device on and off through FindDeviceSettingService against a local cloud
 * server, and shares two static helpers used by other tests. run starts the service with an intent
 * and waits for a new ENABLE_FIND_DEVICE_COMPLETED broadcast, whose result extra says whether the
 * change succeeded. enable builds on run to switch find device on for an account and reads the
 * token the server stored. Disabling goes through a second hop: the DISABLE action makes the
 * service start itself with an ENABLE_FIND_DEVICE intent, which the test runs next.
 */
package com.miui.cloudservice.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import miui.net.CloudManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceSettingServiceTest {
    /**
     * Package-private so other tests in this package can match the completion broadcast.
     */
    static final String COMPLETED = "com.xiaomi.action.ENABLE_FIND_DEVICE_COMPLETED";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d11e4b7a5");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the service with the intent as Android delivers it; returns the completion broadcast. */
    public static Intent run(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts completions already recorded, so a broadcast left by an earlier call is not taken
        // as this call's result.
        int before = countCompleted(app);
        Robolectric.buildService(FindDeviceSettingService.class, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, idling the main looper, for up to 10 seconds until the count grows.
        while (countCompleted(app) == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns the latest completion; if none was new before the deadline this is an older one,
        // and an AssertionError is thrown only when none exists at all.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> COMPLETED.equals(i.getAction()))
                .reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }

    private static int countCompleted(Application app) {
        return (int) shadowOf(app).getBroadcastIntents().stream().filter(i -> COMPLETED.equals(i.getAction())).count();
    }

    /** Switches find device on as the setup page does; returns the token the server issued. */
    public static String enable(CloudServer server, Account account) throws Exception {
        // The intent as the setup page sends it: the account and the enable extra set to true.
        Intent intent = new Intent("com.xiaomi.action.ENABLE_FIND_DEVICE")
                .putExtra(FindDeviceSettingService.EXTRA_ACCOUNT, account)
                .putExtra(FindDeviceSettingService.EXTRA_ENABLE_DEVICE, true);
        // Fails the calling test at once if enabling did not succeed, before any token is read.
        assertTrue(run(intent).getBooleanExtra("result", false));
        // The token is read from the server store under the account name and the device id; it is
        // null if the server holds none.
        return server.store.get(account.name, "finddevice/"
                + CloudManager.getDeviceId(RuntimeEnvironment.getApplication()) + "/token");
    }

    @Test
    public void enableThenDisableSwitchesFindDeviceAtTheServerAndBroadcastsCompletion() throws Exception {
        Account account = SignIn.as(server, "1001");
        AccountManager am = AccountManager.get(app);

        String token = enable(server, account);
        assertNotNull(token);
        // Besides the server, the token is kept in the account's user data under
        // extra_find_my_device_token.
        assertEquals(token, am.getUserData(account, "extra_find_my_device_token"));
        assertTrue(FindDeviceSettingService.isFindDeviceEnabled(app, account));
        // A status-changed broadcast with the enabled extra true is sent alongside the completion.
        Intent changed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.xiaomi.action.FIND_DEVICE_STATUS_CHANGED".equals(i.getAction())).findFirst().get();
        assertTrue(changed.getBooleanExtra(FindDeviceSettingService.EXTRA_FIND_DEVICE_ENABLED, false));

        // DISABLE asks the service again with the enable extra off, as the code sends it
        Robolectric.buildService(FindDeviceSettingService.class, new Intent("com.xiaomi.action.DISABLE_FIND_DEVICE"))
                .create().startCommand(0, 1);
        // The DISABLE request is answered by the service starting an ENABLE_FIND_DEVICE intent,
        // which is taken here and run through the helper.
        Intent modify = shadowOf(app).getNextStartedService();
        assertEquals("com.xiaomi.action.ENABLE_FIND_DEVICE", modify.getAction());
        Intent completed = run(modify);

        assertTrue(completed.getBooleanExtra("result", false));
        // The enabled extra defaults to true here, so the assertion fails if the extra is missing.
        assertFalse(completed.getBooleanExtra(FindDeviceSettingService.EXTRA_FIND_DEVICE_ENABLED, true));
        assertFalse(FindDeviceSettingService.isFindDeviceEnabled(app, account));
        // Disabling removes the token from the server store.
        assertNull(server.store.get("1001", "finddevice/" + CloudManager.getDeviceId(app) + "/token"));
    }

    @Test
    public void disablingWhatIsOffAsksNothingAndReportsNoSuccess() throws Exception {
        SignIn.as(server, "1001");
        // With find device already off, no follow-up service is started.
        Robolectric.buildService(FindDeviceSettingService.class, new Intent("com.xiaomi.action.DISABLE_FIND_DEVICE"))
                .create().startCommand(0, 1);

        assertNull(shadowOf(app).getNextStartedService());
        // The completion is read right after startCommand without waiting, since in this case it
        // is already recorded.
        Intent completed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> COMPLETED.equals(i.getAction())).findFirst().get();
        assertFalse(completed.getBooleanExtra("result", true));
    }

    @Test
    public void intentWithoutAccountFailsAtOnce() throws Exception {
        // No account extra; the service must fail before contacting the server.
        Intent completed = run(new Intent("com.xiaomi.action.ENABLE_FIND_DEVICE")
                .putExtra(FindDeviceSettingService.EXTRA_ENABLE_DEVICE, true));
        assertFalse(completed.getBooleanExtra("result", true));
        // Nothing was written under finddevice/ for the user, so no server request changed state.
        assertEquals(0, server.store.list("1001", "finddevice/").size());
    }
}
