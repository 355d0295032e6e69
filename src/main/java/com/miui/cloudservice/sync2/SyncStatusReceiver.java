/*
 * Turns connectivity, storage, status-info and account broadcasts received for SyncStateObserver
 * into its notifications. Four actions trigger notifySyncStateChanged; the account broadcast
 * triggers notifySyncCompleted only for one update type.
 */
package com.miui.cloudservice.sync2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.cloud.common.XLogger;

class SyncStatusReceiver extends BroadcastReceiver {

    final SyncStateObserver observer;

    SyncStatusReceiver(SyncStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        XLogger.verbose("SyncStateChangeObserverProxy", "broadcast received");
        // Actions other than the five matched below are logged and otherwise ignored.
        String action = intent.getAction();
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            XLogger.verbose("SyncStateChangeObserverProxy", "connectivity changed");
            observer.notifySyncStateChanged();
        } else if (android.content.Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            XLogger.verbose("SyncStateChangeObserverProxy",  "device storage low");
            observer.notifySyncStateChanged();
        } else if (android.content.Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            XLogger.verbose("SyncStateChangeObserverProxy", "device storage ok");
            observer.notifySyncStateChanged();
        } else if ("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(action)) {
            XLogger.verbose("SyncStateChangeObserverProxy",  "brivator status changed");
            observer.notifySyncStateChanged();
        } else if (("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED").equals(action)) {
            // A missing extra reads as -1 and is ignored; only update type 2 notifies, and it
            // calls notifySyncCompleted rather than notifySyncStateChanged.
            int resType = intent.getIntExtra("extra_update_type", -1);
            XLogger.debug("SyncStateChangeObserverProxy", "account type %s", resType);
            if (resType == 2) {
                observer.notifySyncCompleted();
            }

        }
    }

}
