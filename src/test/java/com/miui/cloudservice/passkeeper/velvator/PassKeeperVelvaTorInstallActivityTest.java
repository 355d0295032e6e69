/*
 * Checks that the password keeper install screen restores the account's master key only with the
 * right password. A master key is first made for the account with "s3cret", and the local key
 * store is installed. The test confirms that this device holds no key. The activity is then given
 * a wrong password, followed by the right one.
 */
package com.miui.cloudservice.passkeeper.velvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;

import localkeystore.AndroidKeyStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassKeeperVelvaTorInstallActivityTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    /**
     * Types the password and taps confirm. It then blocks until the activity is finishing or the
     * confirm button is enabled again, and only then may the outcome be read.
     */
    private static void confirm(Activity activity, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        activity.findViewById(R.id.confirm_button).performClick();
        KeysDevice.await(() -> activity.isFinishing() || activity.findViewById(R.id.confirm_button).isEnabled());
    }

    @Test
    public void thePasswordKeeperRestoresTheAccountsKeyWithItsPassword() throws Exception {
        // another device of the account made the master key
        VelvaTorFactory.VelvaTor made = VelvaTorFactory.create(device.app, device.account);
        KeysDevice.background(() -> {
            VelvaTorSupport.refreshSupported(device.app, device.account);
            made.removeCredential(made.getCredential(), "s3cret");
            return null;
        });
        AndroidKeyStoreProvider.install();
        assertNull(VelvaTorFactory.create(device.app, device.account).getKey());

        Activity activity = Robolectric.buildActivity(PassKeeperVelvaTorInstallActivity.class,
                new Intent().setClassName(device.app, PassKeeperVelvaTorInstallActivity.class.getName())).setup().get();
        confirm(activity, "wrong");
        // A wrong password leaves the activity open with the credential error in the tip text, and
        // no key is stored.
        assertEquals(activity.getString(R.string.error_credential_fail),
                ((TextView) activity.findViewById(R.id.tip_text)).getText().toString());
        assertNull(VelvaTorFactory.create(device.app, device.account).getKey());

        confirm(activity, "s3cret");
        // The right password finishes the activity with RESULT_OK, and a key can then be read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(VelvaTorFactory.create(device.app, device.account).getKey());
    }
}
