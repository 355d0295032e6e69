/*
 * Handles the find-device page's secondary button by reporting the agreement first and then moving
 * on to enabling find device.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    final EnableFindDeviceSettingsFragment fragment;

    ContinueClickListener(EnableFindDeviceSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.reportFindDeviceAgreement();
        Runnable onAccepted = new EnableFindDeviceRunnable(this);
        // The runnable is passed to handleGoNext, and it is run here directly only when
        // handleGoNext returns false.
        if (!fragment.handleGoNext(onAccepted)) {
            onAccepted.run();
        }
    }
}
