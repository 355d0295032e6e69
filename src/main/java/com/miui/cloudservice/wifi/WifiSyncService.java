package com.miui.cloudservice.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the Wi-Fi sync adapter for Android's sync manager (action android.content.SyncAdapter).
 */
public class WifiSyncService extends Service {
    private WifiSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new WifiSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
