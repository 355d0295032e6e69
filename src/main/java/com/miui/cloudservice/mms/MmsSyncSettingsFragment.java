/*
 * Settings screen for message sync, built from the mms_sync_preferences resource, with a main key
 * and two per-SIM keys handed to the base class. onCreate titles the Wi-Fi-only checkbox by build
 * region and attaches a listener that receives this fragment. It removes that checkbox when sync
 * support is not reported for the authority. requestSync asks the platform to run a forced,
 * expedited sync.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CloudAdvancedSettingsFragment;

import feature.sync.SyncFeatureChecker;

import miui.os.Build;

public class MmsSyncSettingsFragment extends CloudAdvancedSettingsFragment {

    private CheckBoxPreference wifiOnlyPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is used unguarded, so the inflated resource must define this key.
        wifiOnlyPref = (CheckBoxPreference) findPreference("pref_key_sync_mms_under_wifi");
        wifiOnlyPref.setTitle(Build.IS_INTERNATIONAL_BUILD ? R.string.sub_sync_item_sms_title_wifi_only : R.string.sub_sync_item_sms_title_wifi_only_china);
        wifiOnlyPref.setOnPreferenceChangeListener(new MmsWifiOnlyListener(this));

        // If service not supported, hide this option.
        if (!SyncFeatureChecker.isSupported(this.hostActivity, super.authority)) {
            getPreferenceScreen().removePreference(wifiOnlyPref);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.mms_sync_preferences, s);
    }

    void requestSync(Account account, String authority) {
        Bundle bundle = new Bundle();
        // The "force" and "expedited" extras ask the sync framework to run now, ahead of its
        // normal scheduling and backoff.
        bundle.putBoolean("force", true);
        bundle.putBoolean("expedited", true);
        ContentResolver.requestSync(account, authority, bundle);
    }

    @Override
    protected String getStatPageName() {
        return "MmsSyncSettingsFragment";
    }

    @Override
    protected String getMainPreferenceKey() {
        return "pref_key_sync_sms";
    }

    @Override
    protected String getSim1PreferenceKey() {
        return "pref_key_sync_sms_1";
    }

    @Override
    protected String getSim2PreferenceKey() {
        return "pref_key_sync_sms_2";
    }

    @Override
    public boolean isDualSimLayout() {
        // Declares the two-SIM layout that goes with the SIM1 and SIM2 keys above.
        return true;
    }
}
