/*
 * Specializes SessionManager for downloads. It stores params under the DOWNLOAD type name and
 * rebuilds DownloadSessionParams from the stored JSON. It creates DownloadSession objects. When a
 * session finishes, it starts a new one with the same params if a new transfer task arrived while
 * the old one ran.
 */
package com.xiaomi.cloudkit.filesync.session.manager;

import android.content.Context;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.DownloadSession;
import com.xiaomi.cloudkit.filesync.session.TransferSession;
import com.xiaomi.cloudkit.filesync.session.params.DownloadSessionParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSessionManager extends SessionManager<DownloadSessionParams> {

    private static class SingletonHolder {
        public static final DownloadSessionManager INSTANCE = new DownloadSessionManager();
    }

    private DownloadSessionManager() {
    }

    public static DownloadSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected String getSessionName() {
        // Becomes the SharedPreferences file suffix, giving "sp_session_name_DOWNLOAD".
        return TransferTaskItem.TransferType.DOWNLOAD.name();
    }

    @Override
    protected DownloadSessionParams parseSessionParams(String content) throws JSONException {
        return DownloadSessionParams.Factory.create(new JSONObject(content));
    }

    @Override
    protected BaseSession createSession(DownloadSessionParams sessionParams, BaseSession.SessionListener listener) {
        CKLogger.i("DownloadSessionManager", "Create download session.");
        return new DownloadSession(sessionParams, listener);
    }

    /**
     * Runs from a main-thread post after the manager has already cleared currentSession, so start
     * here can create a fresh session. Only a NewTransferTaskEvent triggers the restart, and the
     * scan stops at the first one found.
     */
    @Override
    protected void onSessionFinished(Context context, BaseSession session) {
        CKLogger.i("DownloadSessionManager", "Download Session complete.");
        boolean existNewTask = false;
        DownloadSession downloadSession = (DownloadSession) session;
        for (TransferSession.TransferEvent event : downloadSession.getPendingEvent()) {
            if (event instanceof TransferSession.NewTransferTaskEvent) {
                existNewTask = true;
                break;
            }
        }

        if (existNewTask) {
            // Reuses the finished session's params, which startSession saves to storage again.
            restartSession(context, (DownloadSessionParams) downloadSession.getTransferParams());
        }
    }

    private void restartSession(Context context, DownloadSessionParams sessionParams) {
        start(context, sessionParams);
    }

}
