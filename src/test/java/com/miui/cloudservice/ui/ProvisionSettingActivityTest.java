/*
 * Exercises the setup wizard's cloud sync page, whose item choices come from the server for
 * account 1001. setUp marks the device as not provisioned, registers two sync authorities both as
 * adapters and as providers, and stores a server answer that turns notes on and contacts off.
 * open() builds the page and waits until the item count leaves its loading text. The tests check
 * four paths. Agreeing starts the sync-enabling service with only notes. Switching sync off asks
 * first and then finishes without a service. Back cancels. The cloud service settings page hosts
 * the same fragment and asks the backup app for metadata.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.cloudcontrol.InitialGDPRPrivacyCheckAndEnableSyncService;

import java.util.Arrays;

import localserver.CloudServer;

import miuix.slidingwidget.widget.SlidingButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The setup wizard's cloud sync page, opened while the device is being set up. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        SignIn.as(server, "1001");
        // DEVICE_PROVISIONED is set to 0 so the device counts as still being set up.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        // Each authority appears twice: here as a sync adapter for the com.xiaomi account type,
        // and below as a provider in a fake package. That gives the page the same two authorities
        // on both sides.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("com.android.contacts", "com.xiaomi", true, true)});
        // addProviderIfNotPresent returns the provider's info object, so the authority is set on
        // it in place.
        shadowOf(app.getPackageManager()).addProviderIfNotPresent(new ComponentName("com.miui.notes", "NotesProvider")).authority = "notes";
        shadowOf(app.getPackageManager()).addProviderIfNotPresent(new ComponentName("com.android.contacts", "ContactsProvider")).authority = "com.android.contacts";
        // the server turns notes on and contacts off for this account at setup
        server.store.put("1001", "provision/services", "{\"notes\": true, \"com.android.contacts\": false}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until the count title stops reading the loading text. Each round runs main-looper work
     * and then sleeps 10 ms, for at most 10 seconds. On timeout it still returns the page, and a
     * later assertion on the text fails.
     */
    private ProvisionFragment open() throws InterruptedException {
        ProvisionSettingActivity activity = Robolectric.buildActivity(ProvisionSettingActivity.class).setup().get();
        // The fragment is tagged with its own class name.
        ProvisionFragment page = (ProvisionFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ProvisionFragment.class.getName());
        TextView count = activity.findViewById(R.id.items_count_title_tv);
        String loading = app.getString(R.string.provision_sync_items_loading);
        long end = System.currentTimeMillis() + 10000;
        while (loading.contentEquals(count.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return page;
    }

    @Test
    public void agreeingTurnsOnTheItemsTheServerChose() throws Exception {
        ProvisionFragment page = open();
        Activity activity = page.getActivity();
        // With notes on and contacts off, the title must be the plural form for one item,
        // formatted with the number 1.
        assertEquals(app.getResources().getQuantityString(R.plurals.provision_sync_items_status_title, 1, 1),
                ((TextView) activity.findViewById(R.id.items_count_title_tv)).getText().toString());
        TextView next = activity.findViewById(R.id.provision_next_btn);
        assertEquals(app.getString(R.string.agree_and_continue), next.getText().toString());

        next.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Agreeing must also write provision_cloudService_enabled as 1. The default of 0 makes a
        // missing value fail the check.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "provision_cloudService_enabled", 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(InitialGDPRPrivacyCheckAndEnableSyncService.class.getName(), service.getComponent().getClassName());
        // Only notes, the one authority the server turned on, is passed in
        // key_enable_sync_authorities; contacts is left out.
        assertEquals(Arrays.asList("notes"), service.getStringArrayListExtra("key_enable_sync_authorities"));
    }

    @Test
    public void turningSyncOffAsksFirstAndThenGoesOnWithoutSync() throws Exception {
        ProvisionFragment page = open();
        Activity activity = page.getActivity();
        ((SlidingButton) activity.findViewById(R.id.provision_sw)).setChecked(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.brivator_proceed),
                ((TextView) activity.findViewById(R.id.provision_next_btn)).getText().toString());

        // The dialog's negative button finishes the page with RESULT_OK. Idling runs what the
        // click posted first. No service is started, so setup goes on without sync.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backLeavesTheWizardPageCanceled() throws Exception {
        Activity activity = open().getActivity();
        // Back finishes the page with RESULT_CANCELED rather than RESULT_OK.
        activity.findViewById(R.id.provision_back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theCloudServicePageShowsTheSyncPageAndAsksCloudBackupForItsData() {
        // This test does not call open(), so it does not wait for loading. It checks only the
        // fragment type in the content container and the service intent started while the page was
        // set up.
        CloudServiceSettingsActivity activity = Robolectric.buildActivity(CloudServiceSettingsActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProvisionFragment);
        Intent query = shadowOf(app).getNextStartedService();
        // The service request is addressed by action QueryMetaOnSetup and restricted to the
        // com.miui.cloudbackup package.
        assertEquals("QueryMetaOnSetup", query.getAction());
        assertEquals("com.miui.cloudbackup", query.getPackage());
    }
}
