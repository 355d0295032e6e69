/*
 * Drives the key screens against a local cloud server that holds an alipay key of version 1: the
 * key list, the detail page its rows open, and the key store screen named by an extra. Each test
 * starts from an empty device and its own server. Downloads and updates run off the main thread,
 * so the tests wait for a toast or dialog before they check the key slot.
 */
package com.miui.cloudservice.alipay.provision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import localserver.CloudServer;

import miui.preference.ValuePreference;
import miuix.preference.TextPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import vendor.xiaomi.hardware.aidl.mtdservice.AppKeyInfo;

@RunWith(RobolectricTestRunner.class)
public class KeyScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        KeyDevice.reset();
        // With a FIDO id and this key store reported, the list shows exactly the fido and alipay
        // rows, in that order.
        ShadowSystemProperties.override("persist.vendor.sys.pay.fido", "fido-aaid");
        ShadowSystemProperties.override("ro.hardware.keystore", "qsee");
        server = CloudServer.start();
        KeyDevice.serverKey(server, "alipay", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Titles and texts are CharSequences; converting them makes assertEquals compare strings, and
     * null passes through unchanged.
     */
    private static String text(CharSequence s) {
        return s == null ? null : s.toString();
    }

    @Test
    public void theListOpensAKeysDetailWhoseButtonDownloadsIt() throws Exception {
        FingerprintListActivity list = Robolectric.buildActivity(FingerprintListActivity.class).setup().get();
        PreferenceGroup rows = ((PreferenceFragmentCompat) list.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        assertEquals(2, rows.getPreferenceCount());
        assertEquals("FIDO authentication key", text(rows.getPreference(0).getTitle()));
        assertEquals("Alipay fingerprint payment key", text(rows.getPreference(1).getTitle()));

        // The row's intent reopens the same activity, which then shows that key's detail fragment.
        Intent open = rows.getPreference(1).getIntent();
        FingerprintListActivity detail = Robolectric.buildActivity(FingerprintListActivity.class, open).setup().get();
        assertEquals("Alipay fingerprint payment key", text(detail.getTitle()));
        KeyDetailFragment fragment = (KeyDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // On an empty device the key is not available and its version reads "0", so the button
        // offers a download.
        assertEquals("Not available", text(((TextPreference) fragment.findPreference("ks_key_status")).getText()));
        assertEquals("0", text(((TextPreference) fragment.findPreference("ks_key_version")).getText()));
        Button button = ((ButtonPreference) fragment.findPreference("ks_key_download_button")).button;
        assertEquals("Download certificate", text(button.getText()));

        button.performClick();
        // The download finishes on another thread; await runs the main looper until a toast
        // appears, or fails after about ten seconds.
        KeyDevice.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Certificate downloaded", ShadowToast.getTextOfLatestToast());
        // The slot now holds version 1, the version the server was given in setup.
        assertEquals(1, AppKeyInfo.getService().ifaa_key_get_version());
    }

    @Test
    public void theKeyStoreScreenShowsTheNamedKeyAndReportsAFailedUpdate() throws Exception {
        // With the ifaa property set to "1" the key reports as available, so the button offers an
        // update.
        ShadowSystemProperties.override("persist.vendor.sys.pay.ifaa", "1");
        // Removing the server's version leaves no key of this type on the server.
        server.store.put(null, "externalkey/alipay/version", null);
        Intent intent = new Intent(app, FingerprintKeyStoreActivity.class).putExtra("name", "alipay");
        FingerprintKeyStoreActivity activity = Robolectric.buildActivity(FingerprintKeyStoreActivity.class, intent)
                .setup().get();

        assertEquals("Alipay fingerprint payment key", text(activity.getTitle()));
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertEquals("Available", text(((ValuePreference) screen.findPreference("ks_key_status")).getValue()));
        ListView listView = activity.getListView();
        // populateItems makes the ListView create its child views; the fourth child holds the
        // button row.
        shadowOf(listView).populateItems();
        Button button = listView.getChildAt(3).findViewById(com.miui.cloudservice.R.id.button);
        assertEquals("Update certificate", text(button.getText()));

        button.performClick();
        KeyDevice.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The progress dialog shown during the update is skipped, so the wait ends only on the
            // result dialog.
            return latest != null && !(latest instanceof ProgressDialog);
        });

        // The server holds no key of this type: the screen shows the error code.
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update failed", text(shadowOf(failure).getTitle()));
        assertEquals("The certificate could not be updated (error -10008).", text(shadowOf(failure).getMessage()));
    }
}
