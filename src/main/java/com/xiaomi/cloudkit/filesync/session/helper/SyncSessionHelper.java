/*
 * Static entry points for the file-sync session held by SyncSessionManager: look up the current
 * FileSyncSession, start one, and mark a running one to sync again. It also provides a shared
 * Handler on the main looper, created once on first request.
 */
package com.xiaomi.cloudkit.filesync.session.helper;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.FileSyncSession;
import com.xiaomi.cloudkit.filesync.session.manager.SyncSessionManager;
import com.xiaomi.cloudkit.filesync.session.params.SyncSessionParams;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

public class SyncSessionHelper {
    /**
     * volatile so that the double-checked initialisation in getOrInitHandler publishes a fully
     * built Handler to other threads.
     */
    private static volatile Handler handler = null;

    private static void checkMainThread() {
        ThreadGuard.checkRunInMainThread("SessionHelper must be called in main thread");
    }

    private static FileSyncSession getCurrentFileSyncSession() {
        BaseSession session = SyncSessionManager.getInstance().getCurrentSession();
        if (session instanceof FileSyncSession) {
            return (FileSyncSession) session;
        } else {
            return null;
        }
    }

    /**
     * require main thread
     *
     * @return file sync session current, may be null
     */
    public static FileSyncSession getSyncSession() {
        checkMainThread();
        return getCurrentFileSyncSession();
    }

    /**
     * Casts the manager's result to FileSyncSession; the appendMode flag travels in
     * SyncSessionParams.
     */
    public static FileSyncSession startSyncSession(Context context, Account account, boolean appendMode) {
        SyncSessionParams params = new SyncSessionParams(account, appendMode);
        return (FileSyncSession) SyncSessionManager.getInstance().start(context, params);
    }

    /**
     * Only flags an existing session; when none is running, nothing happens.
     */
    public static void notifySyncOrStartSessionLate(Context context) {
        FileSyncSession fileSyncSession = getCurrentFileSyncSession();
        if (fileSyncSession != null) {
            fileSyncSession.setSyncAfter();
        }
    }

    public static Handler getOrInitHandler() {
        // The outer unlocked check skips locking once the handler exists. The inner check stops
        // two racing threads from each creating one.
        if (handler == null) {
            synchronized (SyncSessionHelper.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
