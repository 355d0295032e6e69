/*
 * Makes a tap anywhere on the switch row toggle the find-device switch, which in turn fires its
 * change listener.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class SwitchContainerClickListener implements View.OnClickListener {
    final EnableFindDeviceSettingsFragment fragment;

    SwitchContainerClickListener(EnableFindDeviceSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.findDeviceSwitch.toggle();
    }
}
