/*
 * On each preference click, enables the action button only when at least one user and at least one
 * permission are selected. Returning false leaves the default click handling in place.
 */
package com.miui.cloudservice.ui.sharesdk;

import androidx.preference.Preference;

class SettingsPreferenceChangeListener implements Preference.OnPreferenceClickListener {
    final InviteShareMemberFragment settingsFragment;

    SettingsPreferenceChangeListener(InviteShareMemberFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settingsFragment.actionButton.setEnabled(settingsFragment.hasSelectedUser()
                && settingsFragment.hasSelectedPermission());

        return false;
    }
}
