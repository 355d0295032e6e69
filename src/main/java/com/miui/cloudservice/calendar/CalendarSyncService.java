/*
 * Runs calendar sync: the first service instance in the process builds one shared adapter under a
 * static lock, and every bind returns that adapter's binder.
 */
package com.miui.cloudservice.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CalendarSyncService extends Service {
    private static final Object sLock = new Object();
    private static CalendarSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new CalendarSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so the shared adapter already exists here.
        return sSyncAdapter.getSyncAdapterBinder();
    }

}
