package fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import com.miui.cloudservice.R;

import core.MasterKeyManager;

import miuix.preference.PreferenceFragment;

/**
 * The end-to-end encryption settings: whether this device holds the account's key, the apps that
 * use it, and the pages of trusted devices, recovery methods and the security key.
 */
public class E2EESettingFragment extends PreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.e2ee_setting, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        Preference status = findPreference("pref_e2ee_status");
        if (status != null) {
            status.setSummary(new MasterKeyManager(requireContext()).getInstalledKey() != null
                    ? R.string.e2ee_status_on : R.string.e2ee_status_off);
        }
    }
}
