package com.miui.cloudservice.ui;

import android.content.Intent;

import androidx.preference.Preference;

import com.miui.cloudservice.finddevice.FindDevicePrivacyActivity;

/** Opens find device's privacy page; a withdrawal there (result OK, request 80) closes the status screen. */
class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
    final FindDeviceStatusFragment owner;

    PrivacyPolicyClickListener(FindDeviceStatusFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.startActivityForResult(new Intent(owner.hostActivity, FindDevicePrivacyActivity.class), 80);
        return true;
    }
}
