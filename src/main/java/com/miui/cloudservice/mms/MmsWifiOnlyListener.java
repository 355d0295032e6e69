/*
 * Reacts to the Wi-Fi-only checkbox: turning it off makes the fragment request an immediate sync
 * for its account and authority, and every change is accepted by returning true.
 */
package com.miui.cloudservice.mms;

import androidx.preference.Preference;

class MmsWifiOnlyListener implements Preference.OnPreferenceChangeListener {

    final MmsSyncSettingsFragment fragment;

    MmsWifiOnlyListener(MmsSyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isWifiOnly = (Boolean) newValue;
        if (!isWifiOnly) {
            fragment.requestSync(fragment.account, fragment.authority);
        }
        return true;
    }
}
