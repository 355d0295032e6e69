package com.miui.cloudservice.calllog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the call log sync adapter for Android's sync manager (action android.content.SyncAdapter).
 */
public class CallLogSyncService extends Service {
    private CallLogSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new CallLogSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
