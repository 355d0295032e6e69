/*
 * Robolectric test of the device-verification dialog for the account in the KeysDevice rule. It
 * stores a join code on the key server, opens the activity through its public action and accepts
 * the warning dialog. It then checks that the code is shown digit by digit, that the stored code
 * has been removed, and that the close broadcast finishes the activity. The order matters because
 * the code dialog only appears after the warning's positive button is pressed.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceVerifyDialogActivityTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    @Test
    public void aTrustedDeviceShowsTheJoinCodeAndClosesTheRequest() throws Exception {
        // a new device of the account asked to join: the key server holds its code
        device.server.store.put(device.user, "keybag/authcode", "482913");
        Intent intent = new Intent("com.brivator.e2ee.action.OPEN_DEVICE_VERIFICATION").setPackage(device.app.getPackageName());
        // Resolving the action first proves the manifest sends it to this activity. If nothing
        // resolves, the chained activityInfo access throws here, before the activity is built.
        assertEquals(DeviceVerifyDialogActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DeviceVerifyDialogActivity activity = Robolectric.buildActivity(DeviceVerifyDialogActivity.class, intent).setup().get();
        KeysDevice.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are awaited together because the new dialog and the removal of the
        // server-side code both happen asynchronously after the click.
        KeysDevice.await(() -> ShadowDialog.getLatestDialog() != warning
                && device.server.store.get(device.user, "keybag/authcode") == null);
        TextView number = ShadowDialog.getLatestDialog().findViewById(R.id.verifyNumberText);
        // The six stored digits "482913" come back with single spaces between them, as "4 8 2 9 1
        // 3".
        assertEquals("4 8 2 9 1 3", number.getText().toString());
        assertNull(device.server.store.get(device.user, "keybag/authcode"));

        activity.sendBroadcast(new Intent("com.brivator.e2ee.action.CLOSE_DEVICE_VERIFICATION"));
        // The broadcast reaches the activity's receiver only when the main looper idles, so this
        // idle must come before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
