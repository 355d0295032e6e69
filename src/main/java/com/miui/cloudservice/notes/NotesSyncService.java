package com.miui.cloudservice.notes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the notes sync adapter for Android's sync manager (action android.content.SyncAdapter).
 */
public class NotesSyncService extends Service {
    private NotesSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new NotesSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
