/*
 * Specializes SessionManager for uploads. It stores params under the UPLOAD type name, rebuilds
 * UploadSessionParams from the stored JSON, and creates UploadSession objects. UploadSessionHelper
 * reads the current session from here and starts new ones through start. A finished session is
 * followed by a new one with the same params if new transfer tasks were pending.
 */
package com.xiaomi.cloudkit.filesync.session.manager;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.TransferSession;
import com.xiaomi.cloudkit.filesync.session.UploadSession;
import com.xiaomi.cloudkit.filesync.session.params.UploadSessionParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSessionManager extends SessionManager<UploadSessionParams> {

    private static class SingletonHolder {
        public static final UploadSessionManager INSTANCE = new UploadSessionManager();
    }

    private UploadSessionManager() {
    }

    public static UploadSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected String getSessionName() {
        // Becomes the prefs file suffix, giving "sp_session_name_UPLOAD".
        return TransferTaskItem.TransferType.UPLOAD.name();
    }

    @Override
    protected UploadSessionParams parseSessionParams(String content) throws JSONException {
        return UploadSessionParams.Factory.create(new JSONObject(content));
    }

    @Override
    protected BaseSession createSession(UploadSessionParams sessionParams, BaseSession.SessionListener listener) {
        return new UploadSession(sessionParams, listener);
    }

    /**
     * Runs from a main-thread post after currentSession has been cleared. Only a
     * NewTransferTaskEvent among the pending events triggers the restart, and the scan stops at
     * the first one.
     */
    @Override
    protected void onSessionFinished(Context context, BaseSession session) {
        UploadSession uploadSession = (UploadSession) session;
        boolean existNewTask = false;
        for (TransferSession.TransferEvent event : uploadSession.getPendingEvent()) {
            if (event instanceof TransferSession.NewTransferTaskEvent) {
                existNewTask = true;
                break;
            }
        }
        if (existNewTask) {
            // Reuses the finished session's transfer params, which startSession stores again.
            restartSession(context, (UploadSessionParams) uploadSession.getTransferParams());
        }
    }

    private void restartSession(Context context, UploadSessionParams sessionParams) {
        start(context, sessionParams);
    }
}
