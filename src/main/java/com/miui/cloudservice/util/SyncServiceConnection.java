/*
 * A connection whose connect and disconnect callbacks do nothing; ExemptJobQuotaManager makes a
 * new one for each bind, so each binding can be unbound through its own stored instance.
 */
package com.miui.cloudservice.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SyncServiceConnection implements ServiceConnection {
    final ExemptJobQuotaManager owner;

    SyncServiceConnection(ExemptJobQuotaManager owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
