/*
 * Dialog listener that asks the fragment to enable sync for its preference, with 8 as the third
 * argument. The button index is ignored, so every button wired to it does the same.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class SyncStateSwitchListener implements DialogInterface.OnClickListener {

    final CloudAdvancedSettingsFragment fragment;
    final SyncStatePreference preference;

    SyncStateSwitchListener(CloudAdvancedSettingsFragment fragment, SyncStatePreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.handleSyncRequest(preference, true, 8);
    }
}
