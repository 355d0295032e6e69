package com.miui.cloudservice.mms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the SMS and MMS sync adapter for Android's sync manager (action android.content.SyncAdapter).
 */
public class MmsSmsSyncService extends Service {
    private MmsSmsSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new MmsSmsSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
