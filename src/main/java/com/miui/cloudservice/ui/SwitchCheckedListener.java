package com.miui.cloudservice.ui;

import android.widget.CompoundButton;

class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EnableFindDeviceSettingsFragment fragment;

    SwitchCheckedListener(EnableFindDeviceSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Updates the button label first, then stores the new switch state in preferences through
        // storeFindDeviceEnabled.
        fragment.updateProceedButton();
        EnableFindDeviceSettingsFragment.storeFindDeviceEnabled(fragment, isChecked);
    }
}
