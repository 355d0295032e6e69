/*
 * Receives the SIM inserted and removed broadcasts that SyncStateObserver registers it for, and
 * turns each one into a sync state change notification.
 */
package com.miui.cloudservice.sync2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.cloud.common.XLogger;

class SimStateReceiver extends BroadcastReceiver {

    final SyncStateObserver observer;

    SimStateReceiver(SyncStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.xiaomi.X_SIM_INSERTED".equals(action)) {
            XLogger.verbose("SyncStateChangeObserverProxy", "X_SIM_INSERTED");
        } else if ("com.xiaomi.X_SIM_REMOVED".equals(action)) {
            XLogger.verbose("SyncStateChangeObserverProxy", "X_SIM_REMOVED");
        }

        // Runs for every received intent, so the notification fires even when the action matches
        // neither branch; the branches only log.
        observer.notifySyncStateChanged();
    }

}
