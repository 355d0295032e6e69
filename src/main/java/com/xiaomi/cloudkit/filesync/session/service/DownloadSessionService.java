/*
 * Runs whatever DownloadSession DownloadSessionManager currently holds and stops itself once that
 * run reports completion. onCreate registers the service with ServiceNotificationHelper under the
 * DownloadSession class name; onStartCommand ignores the intent, and if the current session is not
 * a DownloadSession it stops at once.
 */
package com.xiaomi.cloudkit.filesync.session.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.notification.ServiceNotificationHelper;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.DownloadSession;
import com.xiaomi.cloudkit.filesync.session.manager.DownloadSessionManager;

/**
 * 下载会话服务
 */
public class DownloadSessionService extends Service {

    // 标识服务的 ID
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceNotificationHelper.getInstance().updateServiceStart(this, DownloadSession.class.getName());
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
        BaseSession session = DownloadSessionManager.getInstance().getCurrentSession();
        if (session instanceof DownloadSession) {
            session.exec(this, new BaseSession.ExecutionListener() {
                @Override
                public void onExecutionComplete() {
                    releaseService(DownloadSessionService.this);
                }
            });
        } else {
            releaseSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    private void releaseSelf() {
        CKLogger.i("DownloadSessionService", "service release");
        stopSelf(startId);
    }

    static void releaseService(DownloadSessionService service) {
        service.releaseSelf();
    }

}
