package com.miui.cloudservice.keychain.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;

import core.MasterKeyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class E2EESettingActivityTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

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
    public void theDevicePageOpenedWithoutADeviceFinishes() {
        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent()).setup().get();
        assertTrue(page.isFinishing());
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

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void securityKeyRecoveryMethodsAndResultPagesShowWhatTheAccountHas() throws Exception {
        E2EEResultActivity off = Robolectric.buildActivity(E2EEResultActivity.class,
                new Intent(device.app, E2EEResultActivity.class)).setup().get();
        assertEquals(off.getString(R.string.e2ee_result_off), text(off, R.id.e2ee_page_title));
        off.findViewById(R.id.e2ee_page_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(off).getResultCode());

        Intent methods = new Intent().setClassName(device.app, RecoveryMethodActivity.class.getName());
        RecoveryMethodActivity before = Robolectric.buildActivity(RecoveryMethodActivity.class, methods).setup().get();
        assertEquals(before.getString(R.string.recovery_method_lock_screen), text(before, R.id.e2ee_page_message));

        SecurityKeyActivity key = Robolectric.buildActivity(SecurityKeyActivity.class,
                new Intent(device.app, SecurityKeyActivity.class)).setup().get();
        assertTrue(text(key, R.id.e2ee_page_message).matches("(?s).*\\n[A-Z2-9]{4}(-[A-Z2-9]{4}){7}"));
        key.findViewById(R.id.e2ee_page_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(key).getResultCode());
        assertTrue(key.isFinishing());
        RecoveryMethodActivity after = Robolectric.buildActivity(RecoveryMethodActivity.class, methods).setup().get();
        assertTrue(text(after, R.id.e2ee_page_message).endsWith(after.getString(R.string.recovery_method_security_key)));

        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("1234");
            return null;
        });
        E2EEResultActivity on = Robolectric.buildActivity(E2EEResultActivity.class,
                new Intent(device.app, E2EEResultActivity.class)).setup().get();
        assertEquals(on.getString(R.string.e2ee_result_on), text(on, R.id.e2ee_page_title));
        on.findViewById(R.id.e2ee_page_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(on).getResultCode());
    }
}
