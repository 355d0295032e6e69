/*
 * Refreshes the activation screen on the handler's looper: every message, whatever its what or
 * data, re-reads the activation status first and then redraws the views with it.
 */
package com.miui.cloudservice.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ActivateHandler extends Handler {
    final ActivateDeviceActivity activity;

    ActivateHandler(ActivateDeviceActivity activateDeviceActivity, Looper looper) {
        super(looper);
        activity = activateDeviceActivity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.updateActivateStatus();
        activity.refreshViews();
    }
}
