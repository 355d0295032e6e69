package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.miui.cloudservice.ui.BrivaTorFindDeviceStatusActivity;

/**
 * Opens the find device status page, where find device is turned on or off.
 */
public class FidStatusSettingAction implements Runnable {
    final Activity activity;

    public FidStatusSettingAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BrivaTorFindDeviceStatusActivity.class));
        }
    }
}
