/*
 * Opens the system Wi-Fi settings screen in setup-wizard mode for result, with request code 0.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.view.View;

import miuix.provision.ProvisionUtils;

class WifiSetupClickListener implements View.OnClickListener {
    final ActivateDeviceActivity activity;

    WifiSetupClickListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String settingsClass = "com.android.settings.Settings$WifiSettingsActivity";
        // When provisioning animations are supported, the provision-specific Wi-Fi activity is
        // used instead of the standard settings one.
        if (ProvisionUtils.isAnimSupported()) {
            settingsClass = "com.android.settings.wifi.WifiProvisionSettingsActivity";
        }
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", settingsClass);
        intent.putExtra("wifi_setup_wizard", true);
        // A single space is passed as the fragment title extra.
        intent.putExtra(":android:show_fragment_title", " ");
        this.activity.startActivityForResult(intent, 0);
    }
}
