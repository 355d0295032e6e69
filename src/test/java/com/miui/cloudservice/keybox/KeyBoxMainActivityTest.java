/*
 * Drives the key box activity through each of its request types on a simulated device. The
 * KeysDevice rule supplies the app, the account, the user and the local server, and LockScreen
 * installs the PIN the activity checks against. Each request is sent as a key box action intent
 * resolved through the manifest and answered by typing into the password field and clicking
 * confirm. Outcomes are read from the result code, the master key manager's installed key and the
 * server store. Reinstalling the key store provider with a new PIN makes the device behave as one
 * that has the account but not yet its key.
 */
package com.miui.cloudservice.keybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;

import core.MasterKeyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyBoxMainActivityTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    @Before
    public void setUp() throws Exception {
        // Every test starts with 2468 as the device PIN. Tests that play a new device change it
        // later.
        LockScreen.set("2468");
    }

    /**
     * Resolving first proves the manifest routes the action to this activity. The activity is then
     * built from that same intent.
     */
    private KeyBoxMainActivity open(String requestType, int verifyMode) {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_KEYBOX").setPackage(device.app.getPackageName())
                .putExtra("request_type", requestType).putExtra("appId", "notes").putExtra("verify_mode", verifyMode);
        assertEquals(KeyBoxMainActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(KeyBoxMainActivity.class, intent).setup().get();
    }

    private static void enter(Activity activity, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.lock_screen_password)).setText(password);
        // The check after confirm may run off the main thread. The wait ends once the activity
        // finishes, the confirm button is gone because another page replaced it, or the button is
        // enabled again for another try.
        activity.findViewById(R.id.lock_screen_confirm).performClick();
        KeysDevice.await(() -> activity.isFinishing() || activity.findViewById(R.id.lock_screen_confirm) == null
                || activity.findViewById(R.id.lock_screen_confirm).isEnabled());
    }

    @Test
    public void theLockScreenPasswordGuardsTheNewMasterKey() throws Exception {
        KeyBoxMainActivity activity = open("createMasterKey", 1);
        // A wrong PIN shows the wrong-password message and leaves no key installed.
        enter(activity, "1111");
        assertEquals(activity.getString(R.string.lock_screen_wrong),
                ((android.widget.TextView) activity.findViewById(R.id.lock_screen_error)).getText().toString());
        assertNull(new MasterKeyManager(device.app).getInstalledKey());

        enter(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(new MasterKeyManager(device.app).getInstalledKey());
        // Creating the key also writes version 1 of the account's vault entry on the server.
        assertEquals("1", device.server.store.get(device.user, "vault/2/version"));
    }

    @Test
    public void aNewDeviceRecoversTheKeyWithATrustedDevicesLockScreenPassword() throws Exception {
        // The key is first created under the PIN 2468. It is created in the background because
        // creation talks to the server.
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("2468");
            return null;
        });
        localkeystore.AndroidKeyStoreProvider.install();
        LockScreen.set("1357");

        KeyBoxMainActivity activity = open("recoveryMasterKey", 3);
        // The local PIN 1357 passes the first step. A wrong trusted-device password then gets its
        // own message, which differs from the local wrong-PIN message.
        enter(activity, "1357");
        enter(activity, "0000");
        assertEquals(activity.getString(R.string.lock_screen_other_wrong),
                ((android.widget.TextView) activity.findViewById(R.id.lock_screen_error)).getText().toString());
        assertNull(new MasterKeyManager(device.app).getInstalledKey());

        // Only the PIN the key was created under, 2468, recovers it.
        enter(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(new MasterKeyManager(device.app).getInstalledKey());
    }

    @Test
    public void theProxyChecksTheAccountNeedsAKeyThenForwards() throws Exception {
        // An explicit-class intent without verify_mode. The proxy decides for itself whether the
        // main activity is needed.
        Intent request = new Intent().setClass(device.app, KeyBoxProxyActivity.class)
                .putExtra("request_type", "createMasterKey").putExtra("appId", "notes");
        KeyBoxProxyActivity proxy = Robolectric.buildActivity(KeyBoxProxyActivity.class, request).setup().get();
        // The proxy's account check finishes later, so the test waits until it starts the main
        // activity for a result.
        KeysDevice.await(() -> shadowOf(proxy).peekNextStartedActivityForResult() != null);
        Intent forwarded = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(KeyBoxMainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.xiaomi.action.BRIVATOR_KEYBOX", forwarded.getAction());
        assertEquals("notes", forwarded.getStringExtra("appId"));

        // the account has a key already: nothing to create
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("2468");
            return null;
        });
        KeyBoxProxyActivity again = Robolectric.buildActivity(KeyBoxProxyActivity.class, request).setup().get();
        // With a key already on the server, the proxy finishes with RESULT_OK and forwards
        // nothing.
        KeysDevice.await(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void verificationAndSecurityKeyRequestsEndOnTheirOwnPages() throws Exception {
        // verifyLockScreen: the password is checked and nothing is made
        KeyBoxMainActivity verify = open("verifyLockScreen", 3);
        enter(verify, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Verification alone installs no key.
        assertNull(new MasterKeyManager(device.app).getInstalledKey());

        // changeSecurityKey: a new key to write down, kept once the user saved it
        KeyBoxMainActivity change = open("changeSecurityKey", 3);
        enter(change, "2468");
        String shown = ((TextView) change.findViewById(R.id.e2ee_page_message)).getText().toString();
        // The message ends with a line break followed by eight dash-joined groups of four
        // characters, each drawn from A to Z and 2 to 9.
        assertTrue(shown, shown.matches("(?s).*\\n[A-Z2-9]{4}(-[A-Z2-9]{4}){7}"));
        // Clicking the page button is the user confirming the key was written down. Only after
        // that click is the result OK and the security key kept.
        change.findViewById(R.id.e2ee_page_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(MasterKeyManager.hasSecurityKey(device.app));

        // createSecurityKey: the signed-in account has no phone yet, so one must be linked first
        KeyBoxMainActivity unbound = open("createSecurityKey", 3);
        enter(unbound, "2468");
        // The account has no phone, so a dialog offers to link one. Accepting starts the account
        // app's bind-phone page and sets result code 1122.
        androidx.appcompat.app.AlertDialog bind = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent bindPhone = shadowOf(unbound).getNextStartedActivity();
        assertEquals("com.xiaomi.account.action.VIEW_BIND_PHONE_INFO", bindPhone.getAction());
        assertEquals(1122, shadowOf(unbound).getResultCode());

        // with the account's phone it goes on to the security key page
        android.accounts.AccountManager.get(device.app).setUserData(device.account, "acc_user_phone", "13812345678");
        KeyBoxMainActivity bound = open("createSecurityKey", 3);
        enter(bound, "2468");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(bound.findViewById(R.id.e2ee_page_message));
        // The latest dialog is still the earlier one, which shows no new bind dialog appeared for
        // an account that has a phone.
        assertEquals(bind, ShadowDialog.getLatestDialog());

        // a user the account app hasn't signed in here has no phone on this device
        Intent create = new Intent("com.xiaomi.action.BRIVATOR_KEYBOX").setPackage(device.app.getPackageName())
                .putExtra("request_type", "createSecurityKey").putExtra("appId", "account").putExtra("verify_mode", 3)
                .putExtra("serviceToken", "t").putExtra("security", "s").putExtra("userId", device.user)
                .putExtra("uDevId", "d").putExtra("cUserId", "c");
        // Here the tokens and user id arrive in the extras instead of coming from the signed-in
        // account. No phone is known locally, so a new dialog must be showing.
        KeyBoxMainActivity account = Robolectric.buildActivity(KeyBoxMainActivity.class, create).setup().get();
        enter(account, "2468");
        assertTrue(ShadowDialog.getLatestDialog() != bind && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSyncSwitchRequestRestoresTheKeyThenTurnsSyncOn() throws Exception {
        // the account's key was made on another device; this one signed in without it
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("2468");
            return null;
        });
        localkeystore.AndroidKeyStoreProvider.install();
        LockScreen.set("1357");
        // Marking remote encryption as open makes the switch call fail until the key is restored.
        // Its failure bundle carries the key box intent under failed_pos_btn_intent.
        Settings.Secure.putInt(device.app.getContentResolver(), "e2ee_remote_open_status", 1);
        Bundle extras = new Bundle();
        extras.putString("authority", "notes");
        extras.putBoolean("open", true);
        Intent request = device.app.getContentResolver().call(Uri.parse("content://com.miui.cloudservice.provider.SyncSwitchProvider"),
                "setSyncAutomatically", null, extras).getParcelable("failed_pos_btn_intent");

        KeyBoxMainActivity activity = Robolectric.buildActivity(KeyBoxMainActivity.class, request).setup().get();
        enter(activity, "1357");
        // After the local PIN is accepted, the title asks for the other device's password.
        assertEquals(activity.getString(R.string.lock_screen_other_title),
                ((TextView) activity.findViewById(R.id.lock_screen_title)).getText().toString());
        enter(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(new MasterKeyManager(device.app).getInstalledKey());
        // Once the key is restored, sync for the requested authority is switched on for the
        // account.
        assertTrue(ContentResolver.getSyncAutomatically(device.account, "notes"));

        // an auth_type outside the known ways is refused
        KeyBoxMainActivity bad = Robolectric.buildActivity(KeyBoxMainActivity.class,
                new Intent(request).putExtra("auth_type", 0x20000)).setup().get();
        // An unknown auth_type ends the activity at once with result code 1101.
        assertEquals(1101, shadowOf(bad).getResultCode());
    }
}
