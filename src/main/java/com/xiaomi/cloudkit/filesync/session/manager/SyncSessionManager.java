/*
 * Specializes SessionManager for file sync. It stores params under the name "sync", rebuilds
 * SyncSessionParams from the stored JSON, and creates FileSyncSession objects. When a session
 * finishes, it may start a new one with the same sync params, depending on that session's pending
 * events.
 */
package com.xiaomi.cloudkit.filesync.session.manager;

import android.content.Context;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.FileSyncSession;
import com.xiaomi.cloudkit.filesync.session.params.SyncSessionParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSessionManager extends SessionManager<SyncSessionParams> {

    private SyncSessionManager() {
    }

    private static class SingletonHolder {
        public static final SyncSessionManager INSTANCE = new SyncSessionManager();
    }

    public static SyncSessionManager getInstance() {
        return SyncSessionManager.SingletonHolder.INSTANCE;
    }

    @Override
    protected String getSessionName() {
        // The prefs file becomes "sp_session_name_sync".
        return "sync";
    }

    @Override
    protected SyncSessionParams parseSessionParams(String content) throws JSONException {
        return SyncSessionParams.Factory.create(new JSONObject(content));
    }

    @Override
    protected BaseSession createSession(SyncSessionParams sessionParams, BaseSession.SessionListener listener) {
        CKLogger.i("SyncSessionManager", "Create sync session.");
        return new FileSyncSession(sessionParams, listener);
    }

    /**
     * Runs from a main-thread post after currentSession has been cleared, so start can succeed. It
     * restarts with getSyncParams when the pending list holds a SyncEvent, and the scan stops at
     * the first match.
     */
    @Override
    protected void onSessionFinished(Context context, BaseSession session) {
        CKLogger.i("SyncSessionManager", "Sync Session complete.");
        boolean existNewTask = false;
        FileSyncSession fileSyncSession = (FileSyncSession) session;
        for (FileSyncSession.SyncEvent event : fileSyncSession.getPendingEvent()) {
            if (event instanceof FileSyncSession.SyncEvent) {
                existNewTask = true;
                break;
            }
        }

        if (existNewTask) {
            restartSession(context, fileSyncSession.getSyncParams());
        }
    }

    private void restartSession(Context context, SyncSessionParams sessionParams) {
        start(context, sessionParams);
    }
}
