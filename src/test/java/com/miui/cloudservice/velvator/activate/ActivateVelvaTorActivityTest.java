/*
 * Drives the key activation activity through Robolectric against the local key server that the
 * KeysDevice rule starts. It covers a first device creating the master key and a second device
 * restoring it. Each test opens the activity, waits until it has picked an operation or shown a
 * dialog, types a password and clicks confirm, then checks the activity result, the installed key
 * and the server's store. A second device is played by calling AndroidKeyStoreProvider.install()
 * again in the same test, while the server and signed-in user stay the same.
 */
package com.miui.cloudservice.velvator.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;

import localkeystore.AndroidKeyStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivateVelvaTorActivityTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    /**
     * Builds and sets up the activity from createIntent for the rule's account, with null as the
     * third argument. The choice of operation is not made by the time setup returns, so this idles
     * the main looper until the operation is nonzero or a dialog is showing.
     */
    private ActivateVelvaTorActivity open() throws Exception {
        ActivateVelvaTorActivity activity = Robolectric.buildActivity(ActivateVelvaTorActivity.class,
                ActivateVelvaTorActivity.createIntent(device.app, device.account, null)).setup().get();
        KeysDevice.await(() -> activity.operation != 0 || activity.dialog != null);
        return activity;
    }

    /**
     * After the click, waits until the activity either finishes or enables the confirm button
     * again, meaning an answer came back (for example a credential error). Without this wait the
     * caller would assert before the key server replied.
     */
    private static void confirm(Activity activity, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.velvator_password_input)).setText(password);
        activity.findViewById(R.id.velvator_confirm).performClick();
        // the buttons are disabled while the key server is asked
        KeysDevice.await(() -> activity.isFinishing() || activity.findViewById(R.id.velvator_confirm).isEnabled());
    }

    @Test
    public void aNewPasswordCreatesTheMasterKey() throws Exception {
        ActivateVelvaTorActivity activity = open();
        // no lock screen password: the dialog offers to set a password
        ((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KeysDevice.await(() -> activity.dialog == null);
        assertEquals(BrivaTorVelvaTorInstallActivity.OPERATION_CREATE, activity.operation);

        confirm(activity, "s3cret");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // After the first creation, both the installed key's header.low and the server's
        // vault/11/version entry read 1.
        assertEquals(1, VelvaTorFactory.create(device.app, device.account).getKey().header.low);
        assertEquals("1", device.server.store.get(device.user, "vault/11/version"));
    }

    @Test
    public void anotherDeviceRestoresTheKeyOnlyWithItsPassword() throws Exception {
        // Creates the key as a first device would, then installs the key store provider again. The
        // activity opened next must therefore choose restore rather than create.
        confirmCreate("s3cret");
        AndroidKeyStoreProvider.install();

        ActivateVelvaTorActivity activity = open();
        assertEquals(BrivaTorVelvaTorInstallActivity.OPERATION_RESTORE, activity.operation);
        // A wrong password keeps the activity open, shows the credential error and installs no
        // key; the same activity then accepts the right password.
        confirm(activity, "wrong");
        TextView error = activity.findViewById(R.id.velvator_error);
        assertEquals(activity.getString(R.string.error_credential_fail), error.getText().toString());
        assertNull(VelvaTorFactory.create(device.app, device.account).getKey());

        confirm(activity, "s3cret");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(VelvaTorFactory.create(device.app, device.account).getKey());
    }

    /**
     * Repeats the create path of the first test without its key checks, for a test that needs a
     * master key already on the server.
     */
    private void confirmCreate(String password) throws Exception {
        ActivateVelvaTorActivity activity = open();
        ((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KeysDevice.await(() -> activity.dialog == null);
        confirm(activity, password);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
