/*
 * Adapts activation status callbacks to SyncStateObserver: each change, whatever the SIM slot or
 * event, is logged and forwarded as a sync state change notification.
 */
package com.miui.cloudservice.sync2;

import android.os.Bundle;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.cloud.common.XLogger;

class ActivateStatusProxy implements ActivateStatusReceiver.ActivateStatusListener {

    final SyncStateObserver observer;

    ActivateStatusProxy(SyncStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onActivateStatusChanged(int sim, ActivateStatusReceiver.Event event, Bundle bundle) {
        XLogger.debug("SyncStateChangeObserverProxy", "sim: %s, activateStatusChanged: %s", sim, event);
        observer.notifySyncStateChanged();
    }

}
