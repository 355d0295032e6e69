/*
 * Main-thread task posted by SyncStateObserver.notifySyncStateChanged; it calls onStateChanged on
 * the current callback if one is set.
 */
package com.miui.cloudservice.sync2;

class SyncCompleteRunner implements Runnable {

    final SyncStateObserver observer;

    SyncCompleteRunner(SyncStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (observer.callback != null) {
            observer.callback.onStateChanged();
        }
    }
}
