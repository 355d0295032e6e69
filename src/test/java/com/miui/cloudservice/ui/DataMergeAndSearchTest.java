/*
 * Tests two Robolectric-driven entry points: the data-merge alert activity, opened directly and
 * from a sync switch on a browser settings page, and the settings-search proxy activity, which
 * forwards a search hit to a screen. Every test starts from the account that signIn registers. The
 * mergeDialog and search helpers each build an activity from an intent, drive it, and hand back
 * what it produced. Merge results are read from the shadow activity's result code and result
 * intent. Search results are read from the next activity the application started.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.browser.BrowserSyncSettingsActivity;
import com.miui.cloudservice.merge.DataMergeManager;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import settings.SyncSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DataMergeAndSearchTest {
    /**
     * The Robolectric application shared by the helpers; shadows of its account manager, package
     * manager and started-activity queue carry state between steps of a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void signIn() {
        // Registered before every test, so each one starts signed in; the no-account search test
        // removes it again.
        account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
    }

    /**
     * Opens the merge alert for a single authority, checks the shown message, clicks the given
     * button and returns the activity's shadow. The message check always looks for "notes", so
     * callers must pass that authority. It also looks for "another phone" when activeOnPhone is
     * true and "this phone" otherwise.
     */
    private ShadowActivity mergeDialog(String authority, boolean activeOnPhone, int button) {
        // List.of gives an immutable list, but putStringArrayListExtra needs an ArrayList, hence
        // the copy.
        Intent intent = new Intent(app, DataMergeAlertActivity.class).putExtra("account", account)
                .putStringArrayListExtra("has_data_authorities", new ArrayList<>(List.of(authority)))
                .putExtra("is_active_on_phone_detected", activeOnPhone);
        ActivityController<DataMergeAlertActivity> controller = Robolectric.buildActivity(DataMergeAlertActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Passing the message as the assertion text makes a failure print what the dialog actually
        // displayed.
        assertTrue(message, message.contains("notes") && message.contains(activeOnPhone ? "another phone" : "this phone"));
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main thread before the result code and
        // intent are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get());
    }

    @Test
    public void mergeDialogConfirmsOrDeclinesTheAuthoritiesWithData() {
        ShadowActivity confirmed = mergeDialog("notes", false, DialogInterface.BUTTON_POSITIVE);
        // Confirming gives result code 101 and echoes the authority list back under
        // "result_has_data_authorities".
        assertEquals(101, confirmed.getResultCode());
        assertEquals(List.of("notes"), confirmed.getResultIntent().getStringArrayListExtra("result_has_data_authorities"));

        ShadowActivity declined = mergeDialog("notes", true, DialogInterface.BUTTON_NEGATIVE);
        // Declining gives 100; the result intent is not checked on this path.
        assertEquals(100, declined.getResultCode());
    }

    @Test
    public void mergeDialogFromTheSyncSwitchTurnsSyncOnOnlyWhenConfirmed() {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {new SyncAdapterType("com.miui.browser", "com.xiaomi", true, true)});
        shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(1);
        ContentResolver.setMasterSyncAutomatically(true);
        // The authority starts on the no-merge list; the last assertion shows that confirming the
        // merge takes it off again.
        DataMergeManager.getInstance().setNoMergeAuthorities(app, List.of("com.miui.browser"));
        Intent settings = new Intent("com.miui.browser.SYNC_SETTINGS").setPackage(app.getPackageName())
                .putExtra("authority", "com.miui.browser").putExtra("account", account);
        BrowserSyncSettingsActivity page = Robolectric.buildActivity(BrowserSyncSettingsActivity.class, settings).setup().get();
        // The settings fragment is found by using its class name as its tag.
        SyncStatePreference main = ((SyncSettingsFragment) page.getSupportFragmentManager()
                .findFragmentByTag(SyncSettingsFragment.class.getName())).findPreference("pref_key_sync_main");

        // Decline first, then confirm. On the second pass, the assertFalse below proves the
        // decline left sync off, and only the confirm then turns it on.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            main.performClick();
            ShadowActivity.IntentForResult alert = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(DataMergeAlertActivity.class.getName(), alert.intent.getComponent().getClassName());
            // The tap alone must not enable sync; that waits for the alert's result.
            assertFalse(ContentResolver.getSyncAutomatically(account, "com.miui.browser"));
            // Robolectric records started activities without running them. The test builds the
            // alert from the captured intent, clicks a button, and delivers its result code and
            // intent back to the page through receiveResult.
            DataMergeAlertActivity dialogActivity = Robolectric.buildActivity(DataMergeAlertActivity.class, alert.intent).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(page).receiveResult(alert.intent, shadowOf(dialogActivity).getResultCode(), shadowOf(dialogActivity).getResultIntent());
        }
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.miui.browser"));
        assertTrue(main.isChecked());
        assertFalse(DataMergeManager.getInstance().isNoMerge(app, "com.miui.browser"));
    }

    @Test
    public void mergeDialogWithoutAuthoritiesFinishesAtOnce() {
        // No "has_data_authorities" list is supplied, so the activity must finish during setup and
        // show no dialog.
        Intent intent = new Intent(app, DataMergeAlertActivity.class).putExtra("account", account);
        DataMergeAlertActivity activity = Robolectric.buildActivity(DataMergeAlertActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Runs the proxy for one "proxied_type". The proxy must finish during setup, and the intent it
     * started is popped from the application's started-activity queue, so each call consumes one
     * entry.
     */
    private Intent search(String proxiedType) {
        Intent intent = new Intent().setClassName(app, SettingsSearchProxyActivity.class.getName()).putExtra("proxied_type", proxiedType);
        SettingsSearchProxyActivity activity = Robolectric.buildActivity(SettingsSearchProxyActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsSearchOpensTheMatchingScreen() {
        // Registers a provider for the contacts authority in an outside package, plus an activity
        // whose filter answers "com.android.contacts.SYNC_SETTINGS", so the contacts hit has a
        // screen to resolve to.
        ProviderInfo provider = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.example.contacts", "Provider"));
        provider.authority = "com.android.contacts";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        ActivityInfo settings = new ActivityInfo();
        settings.packageName = "com.example.contacts";
        settings.name = "SyncSettings";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.contacts", "SyncSettings"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.contacts", "SyncSettings"),
                new android.content.IntentFilter("com.android.contacts.SYNC_SETTINGS"));

        Intent contacts = search("contacts");
        // The forwarded intent carries the signed-in account and the contacts authority as extras.
        assertEquals("com.android.contacts.SYNC_SETTINGS", contacts.getAction());
        assertEquals(account, contacts.getParcelableExtra("account"));
        assertEquals("com.android.contacts", contacts.getStringExtra("authority"));

        // Gallery opens the main activity. Recycle bin and VIP both open WXEntryActivity, with a
        // hybrid URL extra ending in "/trash" or containing "/vip".
        assertEquals(BrivaTorMainActivity.class.getName(), search("gallery").getComponent().getClassName());
        Intent recycleBin = search("recycle_bin");
        assertEquals(WXEntryActivity.class.getName(), recycleBin.getComponent().getClassName());
        assertTrue(recycleBin.getStringExtra("com.miui.sdk.hybrid.extra.URL").contains("/trash"));
        assertTrue(search("subscribe_vip").getStringExtra("com.miui.sdk.hybrid.extra.URL").contains("/vip"));

        // Find device goes through the share-location entrance, or straight to its status page on multi-display devices.
        Intent findDevice = search("find_device");
        // This intent is checked through resolveActivity rather than its component; it must land
        // on ShareLocationProxyActivity and be tagged with intent_source "settings_search".
        assertEquals(ShareLocationProxyActivity.class.getName(), app.getPackageManager().resolveActivity(findDevice, 0).activityInfo.name);
        assertEquals("settings_search", findDevice.getStringExtra("intent_source"));
        // With the property overridden, the same search names the status activity as its component
        // directly.
        ShadowSystemProperties.override("persist.sys.muiltdisplay_type", "2");
        assertEquals(BrivaTorFindDeviceStatusActivity.class.getName(), search("find_device").getComponent().getClassName());
    }

    @Test
    public void settingsSearchWithoutAccountOpensTheSignInEntrance() throws Exception {
        // With the account removed, even a contacts hit goes to the main activity.
        AccountManager.get(app).removeAccountExplicitly(account);
        assertEquals(BrivaTorMainActivity.class.getName(), search("contacts").getComponent().getClassName());
    }
}
