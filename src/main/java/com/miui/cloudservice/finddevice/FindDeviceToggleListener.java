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
        // Loading is switched off while a dialog is up; the dialog listeners switch it back on.
        owner.setRevokeEnabled(false);
        if (FindDeviceStatusManagerProvider.isLastStatusOpen(owner.hostActivity)) {
            owner.showRevokeDialog();
        } else {
            owner.showPrivacyDialog();
        }

        return true;
    }
}
