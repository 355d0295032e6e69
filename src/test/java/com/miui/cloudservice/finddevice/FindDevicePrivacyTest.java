/*
 * Tests withdrawing consent to the find-device privacy policy from FindDevicePrivacyActivity,
 * against a local cloud server. Setup starts the server, fixes the ANDROID_ID and adds account
 * 1001. The fragment's revokeAgreement preference opens a dialog whose withdraw button stays
 * disabled through a countdown; withdrawing records the revocation at the server and finishes the
 * page with RESULT_OK, and cancelling records nothing.
 */
package com.miui.cloudservice.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.telephony.DeviceIdProvider;

import com.miui.cloudservice.privacy.PrivacyPolicyStore;

import java.time.Duration;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindDevicePrivacyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d11e4b7a5");
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withdrawingAfterTheCountDownRecordsItAndClosesThePage() throws Exception {
        FindDevicePrivacyActivity page = Robolectric.buildActivity(FindDevicePrivacyActivity.class).setup().get();
        // The fragment is looked up by its class name, the tag the page adds it under.
        FindDevicePrivacyFragment fragment = (FindDevicePrivacyFragment) page.getSupportFragmentManager()
                .findFragmentByTag(FindDevicePrivacyFragment.class.getName());

        fragment.findPreference("revokeAgreement").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button withdraw = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Withdraw starts disabled; it becomes usable only after the countdown.
        assertFalse(withdraw.isEnabled());
        // idleFor advances the looper's clock by 11 seconds, running the countdown's delayed steps
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(withdraw.isEnabled());
        withdraw.performClick();

        long deadline = System.currentTimeMillis() + 10000;
        // The revocation goes to the server before the page closes, so this polls every 20 ms for
        // up to 10 seconds for finishing.
        while (!page.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The revocation is stored with no user, keyed by device id and the find-device policy's
        // domain, holding "1.0.0".
        assertEquals("1.0.0", server.store.get(null, "privacy/revoked/" + DeviceIdProvider.getDeviceId(app) + "/"
                + PrivacyPolicyStore.PolicyType.FIND_DEVICE.domain));
    }

    @Test
    public void cancelKeepsTheAgreement() throws Exception {
        FindDevicePrivacyActivity page = Robolectric.buildActivity(FindDevicePrivacyActivity.class).setup().get();
        FindDevicePrivacyFragment fragment = (FindDevicePrivacyFragment) page.getSupportFragmentManager()
                .findFragmentByTag(FindDevicePrivacyFragment.class.getName());

        fragment.findPreference("revokeAgreement").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(page.isFinishing());
        assertTrue(fragment.findPreference("revokeAgreement").isEnabled());
        // An empty privacy/revoked/ listing shows cancel sent nothing to the server.
        assertEquals(0, server.store.list(null, "privacy/revoked/").size());
    }
}
