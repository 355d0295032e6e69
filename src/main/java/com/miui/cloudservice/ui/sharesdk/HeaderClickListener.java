/*
 * Preference click listener that forwards each click to the fragment's onHeaderClick and returns
 * false, leaving the click unconsumed for the Preference framework's remaining handling.
 */
package com.miui.cloudservice.ui.sharesdk;

import androidx.preference.Preference;

class HeaderClickListener implements Preference.OnPreferenceClickListener {
    final BaseUserInfoFragment fragment;

    HeaderClickListener(BaseUserInfoFragment baseUserInfoFragment) {
        this.fragment = baseUserInfoFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.onHeaderClick();
        return false;
    }
}
