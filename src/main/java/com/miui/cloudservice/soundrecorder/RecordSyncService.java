/*
 * Holds one sync adapter that every instance of this service shares. onCreate builds it once,
 * under a class-wide lock so concurrent creations cannot make two. onBind hands its binder to the
 * system, which drives record sync through it.
 */
package com.miui.cloudservice.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Record sync. It instantiates the syncadapter and returns its IBinder.
 */
public class RecordSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static RecordSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new RecordSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
