/*
 * Android service that runs the session manager's current session when it is a DatabaseSession
 * whose params are not a background job, and stops itself when the run completes. Each
 * onStartCommand records its start id and looks up the current session. It then either passes the
 * session to exec with a completion listener or releases at once. Release uses stopSelf with a
 * start id, so the service stops only if that id belongs to the latest start request.
 * START_NOT_STICKY keeps the system from recreating the service after it is killed.
 */
package com.xiaomi.cloudkit.dbsync.session.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.session.manager.CloudKitSessionManager;
import com.xiaomi.cloudkit.dbsync.session.manager.session.CloudKitBaseSession;
import com.xiaomi.cloudkit.dbsync.session.manager.session.DatabaseSession;

/**
 * a service that runs the current non-background database session and stops itself when it completes
 *
 */
public class DatabaseService extends Service {
    private final static String TAG = "DatabaseService";
    /**
     * Start id of the most recent onStartCommand, used by release() when no session is run.
     */
    private int startId;

    private void release() {
        release(startId);
    }

    private void release(int id) {
        CKLogger.i(TAG, "DatabaseService release");
        stopSelf(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CKLogger.i(TAG, "DatabaseService create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CKLogger.i(TAG, "DatabaseService onStartCommand");

        this.startId = startId;
        boolean shouldRelease = true;
        final CloudKitBaseSession currentSession = CloudKitSessionManager.getInstance().getCurrentSession();
        if (currentSession instanceof DatabaseSession) {
            DatabaseSession databaseSession = (DatabaseSession)currentSession;
            if (!databaseSession.getSyncParams().isBgJob()) {
                shouldRelease = false;
                // Captured so the completion callback stops with this command's id even after a
                // later command overwrites the startId field; if a newer start has arrived, that
                // stopSelf call leaves the service running.
                final int commandStartId = startId;
                currentSession.exec(this, new CloudKitBaseSession.ExecutionListener() {
                    @Override
                    public void onExecutionComplete() {
                        DatabaseService.this.release(commandStartId);
                    }

                });
            }
        }
        // No foreground database session was found, so the service stops right away for this start
        // id.
        if (shouldRelease) {
            release();
        }

        return Service.START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
