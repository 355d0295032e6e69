/*
 * Opens each per-type sync settings page from the intent SyncSettingsIntent builds for an
 * authority. It clicks the page's switches and checks that they change the system auto-sync flag
 * and the page's own preferences. signIn runs before every test: it installs ContentService,
 * registers the notes and sms adapters, grants the SMS and call log permissions, and adds an
 * account with master sync on. open resolves the intent to an activity class, starts that class
 * with Robolectric and returns its first fragment as the preference page. click performs a
 * preference click and idles the main looper so its effects land before the asserts.
 */
package com.miui.cloudservice.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.mms.MmsSyncSettingsActivity;
import com.miui.cloudservice.notes.NotesSyncSettingsActivity;

import app.sync.util.SyncSettingsIntent;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The per-type sync settings pages, opened as the sync list opens them: "<authority>.SYNC_SETTINGS". */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void signIn() {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("sms", "com.xiaomi", true, true)});
        // the runtime permissions the pages ask for before turning sync on, as the user grants them
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, "android.permission.WRITE_SMS",
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        // Every page is opened for this account, and the tests set its per-authority auto-sync
        // flags before opening.
        account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setMasterSyncAutomatically(true);
    }

    private PreferenceFragmentCompat open(String authority) {
        Intent intent = SyncSettingsIntent.createSyncSettingsIntent(app, account, authority);
        // Names the authority in the failure when SyncSettingsIntent gives no intent for it.
        assertNotNull("no page for " + authority, intent);
        Class<? extends AppCompatActivity> page;
        try {
            // Loads the resolved activity's class by name and narrows it with asSubclass. A
            // missing class becomes an AssertionError, and a class that is not an
            // AppCompatActivity throws ClassCastException.
            page = Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name)
                    .asSubclass(AppCompatActivity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() drives the activity to resumed and visible. The looper is then idled so that
        // pending fragment work has run before the fragment list is read.
        AppCompatActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page's first fragment is cast to the preference fragment, so any other first
        // fragment fails here.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void click(PreferenceFragmentCompat page, String key) {
        page.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notesPageTurnsSyncOffAndWifiOnlyOff() {
        // Auto-sync starts on, so the first click below turns it off.
        ContentResolver.setSyncAutomatically(account, "notes", true);
        PreferenceFragmentCompat page = open("notes");
        assertTrue(page.getActivity() instanceof NotesSyncSettingsActivity);
        CheckBoxPreference main = page.findPreference("pref_key_sync_main");
        assertTrue(main.isChecked());
        // Wi-Fi-only starts out on, so a single click turns it off.
        assertTrue(NotesSyncSettingsActivity.isSyncOnlyInWifi(app));

        click(page, "pref_key_sync_main");
        click(page, "pref_notes_sync_only_in_wifi");

        // Both switches must write through: the main one to the system auto-sync flag, and
        // Wi-Fi-only to the value isSyncOnlyInWifi reads.
        assertFalse(ContentResolver.getSyncAutomatically(account, "notes"));
        assertFalse(main.isChecked());
        assertFalse(NotesSyncSettingsActivity.isSyncOnlyInWifi(app));
    }

    @Test
    public void smsPageTurnsSyncOnAndMmsOnAnyNetwork() {
        // SMS sync runs on an activated SIM: the one in slot 0
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // Activation info is reset with -1, then the broadcast marks slot 0 with status 3 and the
        // SIM inserted. The looper is idled so the receiver has handled it before the page opens.
        ActivateStatusReceiver.updateActivateInfo(app, -1);
        app.sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra("sim_index", 0).putExtra("activate_status", 3).putExtra("sim_inserted", true));
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = open("sms");
        assertTrue(page.getActivity() instanceof MmsSyncSettingsActivity);
        CheckBoxPreference main = page.findPreference("pref_key_sync_sms");
        // SMS auto-sync was never set for this account, so the switch starts unchecked.
        assertFalse(main.isChecked());

        click(page, "pref_key_sync_sms");
        click(page, "pref_key_sync_mms_under_wifi");

        assertTrue(ContentResolver.getSyncAutomatically(account, "sms"));
        assertTrue(main.isChecked());
        // Read with true as the fallback, so false here means the click stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_sync_mms_under_wifi", true));
    }

    @Test
    public void otherPagesShowTheirSwitch() {
        // Each pair is an authority and the key of its main switch; the browser and creation pages
        // both use pref_key_sync_main.
        for (String[] page : new String[][] {{"call_log", "pref_key_sync_calllog"}, {"records", "pref_key_sync_record"},
                {"com.miui.browser", "pref_key_sync_main"}, {"com.miui.creation", "pref_key_sync_main"}}) {
            // Auto-sync is forced off first, so one click must turn it on. The authority is the
            // assertion message, which names a failing page.
            ContentResolver.setSyncAutomatically(account, page[0], false);
            PreferenceFragmentCompat fragment = open(page[0]);
            click(fragment, page[1]);
            assertTrue(page[0], ContentResolver.getSyncAutomatically(account, page[0]));
        }
    }
}
