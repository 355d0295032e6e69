/*
 * Click listener that wraps the follow-up action in a DeferredClickRunnable and hands it to
 * handleGoBack. When handleGoBack returns false, the action runs at once.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class RunOnClickListener implements View.OnClickListener {

    final EnableFindDeviceSettingsFragment fragment;

    RunOnClickListener(EnableFindDeviceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Runnable runnable = new DeferredClickRunnable(this);
        if (!this.fragment.handleGoBack(runnable)) {
            runnable.run();
        }
    }
}
