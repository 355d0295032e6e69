/*
 * Handles the OK button of the sync-off confirmation by passing the preference back to
 * AutoFillSyncSettingsFragment.
 */
package com.miui.cloudservice.velvator.autofill;

import android.content.DialogInterface;

import com.miui.cloudservice.ui.SyncStatePreference;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AutoFillSyncSettingsFragment fragment;
    final SyncStatePreference preference;

    ConfirmClickListener(AutoFillSyncSettingsFragment autoFillSyncSettingsFragment, SyncStatePreference syncStatePreference) {
        this.fragment = autoFillSyncSettingsFragment;
        this.preference = syncStatePreference;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Does nothing if the fragment is detached or its activity is already destroyed.
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isDestroyed()) {
            this.fragment.onSyncSwitchChanged(this.preference, true);
        }
    }
}
