/*
 * Idle handler that logs and asks the main activity to show its permission dialog once the message
 * queue has no pending work.
 */
package com.miui.cloudservice.ui;

import android.os.MessageQueue;

import miui.cloud.common.XLogger;

class BrivaTorMainIdleHandler implements MessageQueue.IdleHandler {
    final BrivaTorMainActivity activity;

    BrivaTorMainIdleHandler(BrivaTorMainActivity brivaTorMainActivity) {
        this.activity = brivaTorMainActivity;
    }

    @Override // android.os.MessageQueue.IdleHandler
    public boolean queueIdle() {
        XLogger.logi("Idle: BrivaTorMainActivity show system Permission Dialog");
        this.activity.showPermissionDialog();
        // Returning false removes this handler after its first run, so one registration shows the
        // dialog once.
        return false;
    }
}
