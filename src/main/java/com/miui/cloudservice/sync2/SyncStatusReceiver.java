package com.miui.cloudservice.sync2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.cloud.common.l;

/**
 * Turns connectivity, storage, cloud status and account broadcasts into observer notifications.
 */
class SyncStatusReceiver extends BroadcastReceiver {

    final SyncStateObserver observer;

    SyncStatusReceiver(SyncStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        l.d("SyncStateChangeObserverProxy", "broadcast received");
        String action = intent.getAction();
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            l.d("SyncStateChangeObserverProxy", "connectivity changed");
            observer.notifySyncStateChanged();
        } else if (android.content.Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            l.d("SyncStateChangeObserverProxy",  "device storage low");
            observer.notifySyncStateChanged();
        } else if (android.content.Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            l.d("SyncStateChangeObserverProxy", "device storage ok");
            observer.notifySyncStateChanged();
        } else if ("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(action)) {
            l.d("SyncStateChangeObserverProxy",  "brivator status changed");
            observer.notifySyncStateChanged();
        } else if (("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED").equals(action)) {
            int resType = intent.getIntExtra("extra_update_type", -1);
            l.a("SyncStateChangeObserverProxy", "account type %s", resType);
            if (resType == 2) {
                observer.notifySyncCompleted();
            }

        }
    }

}
