package com.miui.cloudservice.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the contacts sync adapter for Android's sync manager (action android.content.SyncAdapter).
 */
public class ContactsSyncService extends Service {
    private ContactsSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
