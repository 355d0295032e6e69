package com.miui.cloudservice.sync2;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Turns a change of the gallery's upload state into a sync state change notification.
 */
class SyncContentObserver extends ContentObserver {

    final SyncStateObserver observer;

    SyncContentObserver(SyncStateObserver observer, Handler handler) {
        super(handler);
        this.observer = observer;
    }

    @Override
    public void onChange(boolean selfChange) {
        observer.notifySyncStateChanged();
    }
}
