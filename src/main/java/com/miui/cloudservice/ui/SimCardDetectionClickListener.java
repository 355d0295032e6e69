/*
 * Opens the provisioning app's SIM card detection screen for result with request code 1, distinct
 * from the code 0 used by WifiSetupClickListener.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.view.View;

class SimCardDetectionClickListener implements View.OnClickListener {
    final ActivateDeviceActivity activity;

    SimCardDetectionClickListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent simCardDetectionIntent = new Intent();
        simCardDetectionIntent.setClassName("com.android.provision", "com.android.provision.activities.SimCardDetectionActivity");
        this.activity.startActivityForResult(simCardDetectionIntent, 1);
    }
}
