package com.miui.cloudservice.finddevice;

import androidx.preference.Preference;

import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

class FindDeviceToggleListener implements Preference.OnPreferenceClickListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceToggleListener(FindDevicePrivacyFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The revoke entry is disabled while a dialog is up; the dialog listeners enable it again.
        owner.setRevokeEnabled(false);
        if (FindDeviceStatusManagerProvider.isLastStatusOpen(owner.hostActivity)) {
            owner.showRevokeDialog();
        } else {
            owner.showPrivacyDialog();
        }

        return true;
    }
}
