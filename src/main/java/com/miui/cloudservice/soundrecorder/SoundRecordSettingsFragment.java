/*
 * Preference screen for sound recorder cloud sync. It inflates cloud_preferences, relabels the
 * Wi-Fi-only switch according to the build type, and attaches WifiSyncPreferenceListener to that
 * switch.
 */
package com.miui.cloudservice.soundrecorder;

import android.os.Bundle;

import androidx.preference.Preference;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CloudAdvancedSettingsFragment;

import miui.os.Build;

public class SoundRecordSettingsFragment extends CloudAdvancedSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.cloud_preferences, s);
    }

    @Override
    protected String getStatPageName() {
        return "SoundRecordSettingsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which in the androidx preference library builds the
        // hierarchy through onCreatePreferences. The key must exist in cloud_preferences;
        // otherwise findPreference returns null and the next call throws.
        Preference preference = findPreference("sync_only_in_wifi");
        preference.setTitle(Build.IS_INTERNATIONAL_BUILD
                ? R.string.soundrecorder_sync_only_in_wifi
                : R.string.soundrecorder_sync_only_in_wifi_china);
        preference.setSummary(Build.IS_INTERNATIONAL_BUILD
                ? R.string.soundrecorder_sync_only_in_wifi_summary
                : R.string.soundrecorder_sync_only_in_wifi_summary_china);
        preference.setOnPreferenceChangeListener(new WifiSyncPreferenceListener(this));
    }

    @Override
    protected String getMainPreferenceKey() {
        return "pref_key_sync_record";
    }
}
