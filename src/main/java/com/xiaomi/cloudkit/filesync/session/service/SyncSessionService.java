/*
 * Runs whatever FileSyncSession SyncSessionManager currently holds and stops itself once that run
 * reports completion. onCreate registers the service with ServiceNotificationHelper under the
 * FileSyncSession class name; onStartCommand ignores the intent, and if the current session is not
 * a FileSyncSession it stops at once. Each step is logged.
 */
package com.xiaomi.cloudkit.filesync.session.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.notification.ServiceNotificationHelper;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.FileSyncSession;
import com.xiaomi.cloudkit.filesync.session.manager.SyncSessionManager;

/**
 * 同步会话服务
 */
public class SyncSessionService extends Service {

    // 标识服务的 ID
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        CKLogger.i("SyncSessionService", "service create");
        ServiceNotificationHelper.getInstance().updateServiceStart(this, FileSyncSession.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept in a field because the stop happens later from the completion callback; each new
        // start overwrites it, and stopSelf(startId) only stops the service when it matches the
        // latest start request.
        this.startId = startId;
        CKLogger.i("SyncSessionService", "service start");
        BaseSession session = SyncSessionManager.getInstance().getCurrentSession();
        if (session instanceof FileSyncSession) {
            CKLogger.i("SyncSessionService", "service exec");
            session.exec(this, new BaseSession.ExecutionListener() {
                @Override
                public void onExecutionComplete() {
                    releaseService(SyncSessionService.this);
                }
            });
        } else {
            releaseSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    private void releaseSelf() {
        CKLogger.i("SyncSessionService", "service release");
        stopSelf(startId);
    }

    /**
     * Static helper that the anonymous listener calls to reach the private releaseSelf.
     */
    static void releaseService(SyncSessionService service) {
        service.releaseSelf();
    }

}
