/*
 * Forwards a switch change on a SyncStatePreference to handleSyncRequest, with the new boolean and
 * 1 as the third argument.
 */
package com.miui.cloudservice.ui;

import androidx.preference.Preference;

class SyncStateChangeListener implements Preference.OnPreferenceChangeListener {

    final CloudAdvancedSettingsFragment fragment;

    SyncStateChangeListener(CloudAdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof SyncStatePreference) {
            SyncStatePreference statePreference = (SyncStatePreference) preference;
            boolean enabled = (Boolean) newValue;
            fragment.handleSyncRequest(statePreference, enabled, 1);
        }
        // Returning false tells the preference framework not to store the new value itself.
        // Preferences of any other type are also refused, with no request made.
        return false;
    }
}
