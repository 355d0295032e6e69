package com.miui.cloudservice.finddevice;

import android.view.View;

/** The retry button of the factory check: starts another check and shows it running. */
class FactoryCheckClickListener implements View.OnClickListener {
    final FindDeviceFactoryCheckActivity activity;

    FactoryCheckClickListener(FindDeviceFactoryCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startCheckTask();
        activity.refreshStatus();
    }
}
