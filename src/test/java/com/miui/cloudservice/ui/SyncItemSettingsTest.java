/*
 * Exercises the per-item sync switch for one account and the antispam authority in two kinds of
 * page. The before-method registers the adapter, adds the account, turns master sync on and sets
 * one active modem. item() builds the intent with the authority and account extras that both pages
 * read. One test flips the detail activity's switch. The others use a nested activity and fragment
 * built on the per-type base classes, with a single SyncStatePreference as the main switch. They
 * also check that a page opened without an account finishes.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Switch;

import androidx.preference.PreferenceScreen;

import com.miui.cloudservice.ContentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SyncItemSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    /** A data type's settings page as the per-type pages build it: one main switch. */
    public static class AntispamSettingsFragment extends CloudAdvancedSettingsFragment {
        /**
         * The key set on the switch here is the same one getMainPreferenceKey returns.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            // Null attributes build the preference in code, with no XML.
            SyncStatePreference main = new SyncStatePreference(getContext(), null);
            main.setKey("pref_key_sync_antispam");
            screen.addPreference(main);
            setPreferenceScreen(screen);
        }

        @Override
        protected String getMainPreferenceKey() {
            return "pref_key_sync_antispam";
        }

        @Override
        protected String getStatPageName() {
            return "AntispamSettingsFragment";
        }
    }

    public static class AntispamSettingsActivity extends BrivaTorFragmentActivity {
        /**
         * This override returns the fragment class. The test later finds the fragment with that
         * class's name as its tag.
         */
        @Override
        public Class<?> isFloatingTheme() {
            return AntispamSettingsFragment.class;
        }

        @Override
        public String getPageName() {
            return "AntispamSettingsActivity";
        }
    }

    /**
     * Runs before each test, so every test starts with the same adapter, account and master sync
     * state.
     */
    @Before
    public void signIn() {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("antispam", "com.xiaomi", true, true)});
        account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // Master sync is on, so the tests change only the per-authority flag.
        ContentResolver.setMasterSyncAutomatically(true);
        // One active modem is set on the telephony shadow before any page is built.
        shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(1);
    }

    /**
     * The authority goes in as a string and the account as a parcelable Account. These are the two
     * extras the pages read.
     */
    private Intent item(Class<?> page) {
        return new Intent(app, page).putExtra("authority", "antispam").putExtra("account", account);
    }

    @Test
    public void detailPageSwitchTurnsTheItemsSyncOffAndOn() {
        // Sync is on before the page opens, so the switch must start checked.
        ContentResolver.setSyncAutomatically(account, "antispam", true);
        BrivaTorDetailActivity activity = Robolectric.buildActivity(BrivaTorDetailActivity.class,
                item(BrivaTorDetailActivity.class)).setup().get();
        // The detail activity uses the framework fragment manager. Its fragment sits at
        // android.R.id.content, and that fragment's view is the switch itself.
        Switch sync = (Switch) activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertTrue(sync.isChecked());

        // Each click writes the stored flag at once: on to off, then off to on.
        sync.performClick();
        assertFalse(ContentResolver.getSyncAutomatically(account, "antispam"));
        sync.performClick();
        assertTrue(ContentResolver.getSyncAutomatically(account, "antispam"));
    }

    @Test
    public void perTypeSettingsPageSwitchesTheItemOfTheAccountInItsExtras() {
        ActivityController<AntispamSettingsActivity> controller =
                Robolectric.buildActivity(AntispamSettingsActivity.class, item(AntispamSettingsActivity.class)).setup();
        // This page uses the support fragment manager, with the fragment class name as the tag.
        AntispamSettingsFragment fragment = (AntispamSettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(AntispamSettingsFragment.class.getName());
        SyncStatePreference main = fragment.findPreference("pref_key_sync_antispam");
        // No flag was set in this test, so the switch starts unchecked.
        assertFalse(main.isChecked());

        // The first click turns sync on, and the preference's checked state follows.
        main.performClick();
        assertTrue(ContentResolver.getSyncAutomatically(account, "antispam"));
        assertTrue(main.isChecked());
        main.performClick();
        assertFalse(ContentResolver.getSyncAutomatically(account, "antispam"));
    }

    @Test
    public void perTypeSettingsPageWithoutAccountCloses() {
        // Only the authority extra is given; there is no account extra.
        Intent noAccount = new Intent(app, AntispamSettingsActivity.class).putExtra("authority", "antispam");
        assertTrue(Robolectric.buildActivity(AntispamSettingsActivity.class, noAccount).setup().get().isFinishing());
    }
}
