/*
 * Creates one AntiSpamSyncAdapter per process, shared by every instance of the service, and
 * returns its binder to the sync framework on bind.
 */
package com.miui.cloudservice.antispam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AntiSpamSyncService extends Service {

    private static final Object lock = new Object();
    private static AntiSpamSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock makes the null check and the creation atomic, so the adapter is built only
        // once.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new AntiSpamSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
