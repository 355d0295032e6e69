package com.miui.cloudservice.keychain.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;

import core.MasterKeyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class E2EESettingActivityTest {
    private KeysDevice device;

    @Before
    public void setUp() throws Exception {
        device = new KeysDevice();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private CharSequence status() {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_E2EE_SETTING").setPackage(device.app.getPackageName());
        assertEquals(E2EESettingActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        E2EESettingActivity activity = Robolectric.buildActivity(E2EESettingActivity.class, intent).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("E2EESettingFragment");
        return settings.findPreference("pref_e2ee_status").getSummary();
    }

    @Test
    public void settingsShowTheKeyAndItsTrustedDevicesWhichCanBeRemoved() throws Exception {
        assertEquals(device.app.getString(R.string.e2ee_status_off), status());
        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("1234");
            return null;
        });
        assertEquals(device.app.getString(R.string.e2ee_status_on), status());

        DeviceVerificationActivity devices = Robolectric.buildActivity(DeviceVerificationActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.e2ee_device_list);
        KeysDevice.await(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(devices).getNextStartedActivityForResult().intent;

        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class, detail).setup().get();
        page.findViewById(R.id.deleteButton).performClick();
        KeysDevice.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(device.server.store.list(device.user, "vault/2/device/").isEmpty());

        shadowOf(devices).receiveResult(detail, Activity.RESULT_OK, null);
        KeysDevice.await(() -> devices.findViewById(R.id.e2ee_device_empty).isShown());
        assertEquals(0, list.getCount());
    }

    @Test
    public void signingOutAsksFirstAndAnswersTheAccountApp() {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_EXIT_E2EE").setClass(device.app, ExitAccountActivity.class);
        ExitAccountActivity activity = Robolectric.buildActivity(ExitAccountActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
