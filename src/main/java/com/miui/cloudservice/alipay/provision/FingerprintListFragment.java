/*
 * Builds the key store list screen. It loads the keystore_list layout, then appends one entry for
 * each non-primary provider from KeyRecordStore. Each entry is titled with the provider's name
 * resource, and its intent opens FingerprintListActivity with the provider name as the "name"
 * extra.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.cloudservice.R;

import java.util.List;

import miuix.preference.PreferenceFragment;

public class FingerprintListFragment extends PreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.keystore_list, rootKey);
        List<KeyInfo> providers = KeyRecordStore.getInstance(getContext()).getProviders();
        PreferenceGroup parent = getPreferenceScreen();
        for (KeyInfo provider : providers) {
            // Primary providers get no entry here.
            if (!provider.isPrimary()) {
                Preference preference = new Preference(getContext());
                preference.setTitle(provider.getNameResId());
                preference.setIntent(new Intent(getContext(), FingerprintListActivity.class).putExtra("name", provider.getName()));
                parent.addPreference(preference);
            }
        }
    }
}
