/*
 * Main-thread task posted by SyncStateObserver.notifySyncCompleted; it calls onSyncCompleted on
 * the current callback and does nothing when none is set.
 */
package com.miui.cloudservice.sync2;

class SyncChangedRunner implements Runnable {

    final SyncStateObserver observer;

    SyncChangedRunner(SyncStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (observer.callback != null) {
            observer.callback.onSyncCompleted();
        }
    }
}
