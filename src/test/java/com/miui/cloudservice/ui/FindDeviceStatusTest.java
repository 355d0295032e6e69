/*
 * Tests the find-device status screen's switch. Turning it on goes through a confirm dialog and
 * then a password activity. The CheckBoxPreference and the "lowBatteryLocate" row then follow the
 * last status reported by FindDeviceStatusManagerProvider. Setup signs in, builds the activity and
 * takes its fragment by class-name tag. Because status changes arrive asynchronously, awaitSwitch
 * polls before each switch assertion.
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
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;

import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BrivaTorFindDeviceStatusActivity activity;
    private FindDeviceStatusFragment fragment;

    @Before
    public void openStatusScreen() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        activity = Robolectric.buildActivity(BrivaTorFindDeviceStatusActivity.class).setup().get();
        // The fragment is looked up using its class name as the tag.
        fragment = (FindDeviceStatusFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FindDeviceStatusFragment.class.getName());
    }

    /**
     * Looked up afresh on every call, so each read sees the fragment's current preference.
     */
    private CheckBoxPreference findDeviceSwitch() {
        return fragment.findPreference("findDeviceStatus");
    }

    /**
     * Polls every 20 ms until the switch matches the wanted state or 10 seconds pass. Each pass
     * idles the main looper so posted UI updates run. It returns quietly on timeout, which is why
     * the callers assert afterwards.
     */
    private void awaitSwitch(boolean checked) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (findDeviceSwitch().isChecked() != checked && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void turningOnAsksThePasswordThenOpensFindDeviceAndTheScreenFollowsTheStatus() throws Exception {
        assertFalse(findDeviceSwitch().isChecked());

        // callChangeListener runs the preference's listener without changing the checkbox, so
        // whether it becomes checked is left to the screen.
        findDeviceSwitch().callChangeListener(true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password activity is only recorded; the test answers it through receiveResult with
        // RESULT_OK.
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_OK, null);

        awaitSwitch(true);
        assertTrue(FindDeviceStatusManagerProvider.isLastStatusOpen(app));
        assertTrue(findDeviceSwitch().isChecked());
        // The low-battery row is shown only while find device is open, and hidden again once it
        // closes below.
        assertTrue(fragment.findPreference("lowBatteryLocate").isVisible());

        // find device switched off elsewhere: the last-status broadcast refreshes the screen
        FindDeviceStatusManager.obtain(app).close();
        awaitSwitch(false);
        assertFalse(findDeviceSwitch().isChecked());
        assertFalse(fragment.findPreference("lowBatteryLocate").isVisible());
    }

    @Test
    public void refusedPasswordLeavesFindDeviceOff() throws Exception {
        findDeviceSwitch().callChangeListener(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the password must leave find device closed.
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(FindDeviceStatusManagerProvider.isLastStatusOpen(app));
        assertFalse(findDeviceSwitch().isChecked());
        // The switch stays unchecked but enabled, and no further activity was started for a
        // result.
        assertTrue(findDeviceSwitch().isEnabled());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
