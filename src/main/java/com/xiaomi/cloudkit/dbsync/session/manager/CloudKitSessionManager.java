/*
 * Keeps at most one sync session running per process, built from SessionParams by a factory, and
 * relays that session's events to registered listeners on the main looper. A caller starts a
 * session with start; the session later reports completion through its listener, which moves it
 * into the finished slots, clears persisted params and frees the manager for the next start. Most
 * public methods assert they run on the main thread, and every listener notification is posted to
 * the main handler. SessionStorage keeps one serialized params JSON plus prefixed extras in a
 * private SharedPreferences file.
 */
package com.xiaomi.cloudkit.dbsync.session.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.dbsync.session.manager.session.CloudKitBaseSession;
import com.xiaomi.cloudkit.dbsync.session.manager.session.DatabaseSession;
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.DatabaseSessionParams;
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.SessionExtrasHandler;
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.SessionParams;
import com.xiaomi.cloudkit.dbsync.utils.ThreadGuard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudKitSessionManager {

    /**
     * 外部回调
     */
    public interface CloudKitSessionManagerListener {

        void onSessionStatusChanged();

        void onSessionStageProgressChanged();

        void onSessionChanged();

        void onPkgInfoCompleted(CKPkgInfo pkgInfo);

        void onSizeProgressUpdate(CKPkgInfo pkgInfo);
    }

    /**
     * Every notification goes through this main-looper handler, so listener callbacks run on the
     * main thread and only after the current call has returned; for example, the session-changed
     * event queued by startDbSession fires after start has already returned the session.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CloudKitSessionManagerListener> listeners =
            new ArrayList<CloudKitSessionManagerListener>();
    private boolean initialized;
    /**
     * Non-null while a session runs; it is the guard that makes start return the running session
     * instead of creating a second one.
     */
    private CloudKitBaseSession currentSession;
    /**
     * Holds the session that finished most recently until pollLastFinishedCurrentSession hands it
     * out once.
     */
    private CloudKitBaseSession pendingFinishedSession;
    /**
     * Set when a session finishes, reset to null when a new session starts, and cleared on request
     * by clearLastCompleteSession.
     */
    private CloudKitBaseSession lastCompleteSession;
    private final SessionStorage sessionStorage = new SessionStorage();

    /**
     * Each session gets its own instance; progress and status events only trigger posted
     * broadcasts, while completion runs finishSession directly in the calling thread.
     */
    private class SessionListener implements CloudKitBaseSession.SessionListener {

        @Override
        public void onSessionStageProgressChanged() {
            notifyStageProgressChanged();
        }

        @Override
        public void onSessionStatusChanged() {
            notifyStatusChanged();
        }

        @Override
        public void onSessionComplete(Context context, CloudKitBaseSession session, SessionParams sessionParams) {
            finishSession(context, session, sessionParams);
        }

        @Override
        public void onSinglePkgInfoCompleted(final CKPkgInfo pkgInfo) {
            // The pkgInfo parameter is final so the posted Runnable can capture it; listeners see
            // it once the main looper reaches the message.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CloudKitSessionManagerListener listener : listeners) {
                        listener.onPkgInfoCompleted(pkgInfo);
                    }
                }
            });
        }

        @Override
        public void onSizeProgressUpdate(final CKPkgInfo pkgInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CloudKitSessionManagerListener listener : listeners) {
                        listener.onSizeProgressUpdate(pkgInfo);
                    }
                }
            });
        }
    }

    /**
     * 保存SessionParams
     */
    public class SessionStorage implements SessionExtrasHandler {

        /**
         * The prefix keeps extras apart from the backup-params entry in the same file, e.g. key
         * "retry" is stored as "key_extras_retry".
         */
        private String extrasKey(String key) {
            return "key_extras_" + key;
        }

        private SharedPreferences getPreferences(Context context) {
            return context.getSharedPreferences("sp_session_params", Context.MODE_PRIVATE);
        }

        /**
         * Because params and extras share one file, this removes the backup params and every extra
         * together.
         */
        public void clearSessionParams(Context context) {
            getPreferences(context).edit().clear().commit();
        }

        /**
         * The empty default means a missing entry returns null; stored text that is not valid JSON
         * is rethrown as IllegalStateException.
         */
        public SessionParams createSessionParamsFromStorage(Context context) {
            try {
                String paramsString = getPreferences(context).getString("key_backup_session", "");
                if (!TextUtils.isEmpty(paramsString)) {
                    return DatabaseSessionParams.Factory.create(new JSONObject(paramsString));
                } else {
                    return null;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Only DatabaseSessionParams can be saved; any other type throws. A null JSON result
         * leaves the stored value unchanged, and commit writes synchronously before returning.
         */
        public void saveSessionParamsIfNeeded(Context context, SessionParams params) {
            if (params instanceof DatabaseSessionParams) {
                JSONObject json = ((DatabaseSessionParams) params).toJsonObject();
                if (json != null) {
                    getPreferences(context).edit().putString("key_backup_session", json.toString()).commit();
                }
            } else {
                throw new IllegalArgumentException("unknown session params");
            }
        }

        @Override
        public String getStringExtra(Context context, String key, String defaultValue) {
            return getPreferences(context).getString(extrasKey(key), defaultValue);
        }

        @Override
        public void putStringExtra(Context context, String key, String value) {
            getPreferences(context).edit().putString(extrasKey(key), value).commit();
        }

        @Override
        public void putIntExtra(Context context, String key, int value) {
            getPreferences(context).edit().putInt(extrasKey(key), value).commit();
        }

        @Override
        public int getIntExtra(Context context, String key, int defaultValue) {
            return getPreferences(context).getInt(extrasKey(key), defaultValue);
        }

        @Override
        public boolean getBooleanExtra(Context context, String key, boolean defaultValue) {
            return getPreferences(context).getBoolean(extrasKey(key), defaultValue);
        }

        @Override
        public void putBooleanExtra(Context context, String key, boolean value) {
            getPreferences(context).edit().putBoolean(extrasKey(key), value).commit();
        }

        @Override
        public void putLongExtra(Context context, String key, long value) {
            getPreferences(context).edit().putLong(extrasKey(key), value).commit();
        }

        @Override
        public long getLongExtra(Context context, String key, long defaultValue) {
            return getPreferences(context).getLong(extrasKey(key), defaultValue);
        }
    }

    private static class SessionFactory {
        /**
         * The type of the params picks the session class; unsupported params throw instead of
         * returning null.
         */
        public static CloudKitBaseSession create(SessionParams params, CloudKitBaseSession.SessionListener sessionListener) {
            if (params instanceof DatabaseSessionParams) {
                return new DatabaseSession((DatabaseSessionParams) params, sessionListener);
            } else {
                throw new IllegalArgumentException("unknown session params ");
            }
        }
    }

    /**
     * Private so the only instance is the one held by SingletonHolder.
     */
    private CloudKitSessionManager() {
    }

    private void checkMainThread() {
        ThreadGuard.checkRunInMainThread("CloudBackupManager must be called in main thread");
    }

    /**
     * Must be called on the main thread; the preparation step currently does nothing before the
     * manager is marked initialized.
     */
    public void initAndMaybeStartSession(Context context) {
        checkMainThread();
        prepareExecution(context);
        initialized = true;
    }

    private void prepareExecution(Context context) {
    }

    public static CloudKitSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is created when this holder class is first loaded, which getInstance triggers,
     * and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final CloudKitSessionManager INSTANCE = new CloudKitSessionManager();
    }

    public CloudKitBaseSession start(Context context, SessionParams sessionParams) {
        checkMainThread();
        return startDbSession(context, sessionParams);
    }

    private CloudKitBaseSession startDbSession(Context context, SessionParams sessionParams) {
        // When a session is already running, the new params are ignored and the running session is
        // returned unchanged.
        if (currentSession == null) {
            CKLogger.d("CloudKitSessionManager", "db session start");
            currentSession = SessionFactory.create(sessionParams, new SessionListener());
            currentSession.start(context);
            // A new start drops the previous completed session so getLastCompleteSession reports
            // nothing until this one finishes.
            lastCompleteSession = null;
            notifySessionChanged();
        }
        return currentSession;
    }

    /**
     * 添加Listener,只能在UI线程调用
     */
    public void addListener(CloudKitSessionManagerListener l) {
        checkMainThread();
        // Adding a listener that is already registered is ignored, so each listener gets a given
        // event once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(CloudKitSessionManagerListener l) {
        checkMainThread();
        listeners.remove(l);
    }

    public CloudKitBaseSession getCurrentSession() {
        checkMainThread();
        return currentSession;
    }

    public CloudKitBaseSession getLastCompleteSession() {
        checkMainThread();
        return lastCompleteSession;
    }

    public void clearLastCompleteSession(CloudKitBaseSession session) {
        checkMainThread();
        // The comparison is by identity: a caller holding an older session cannot clear a newer
        // completed one.
        if (session == lastCompleteSession) {
            lastCompleteSession = null;
        }
    }

    private void finishSession(Context context, CloudKitBaseSession session, SessionParams sessionParams) {
        // Completion reported by any session other than the current one throws rather than
        // altering state.
        if (currentSession == session) {
            // Detaching the extras handler and then wiping storage leaves nothing to restore, so
            // createSessionParamsFromStorage returns null afterwards.
            sessionParams.setExtrasHandler(null);
            sessionStorage.clearSessionParams(context);
            // Both finished slots point at the same session; clearing currentSession is what lets
            // the next start create a session.
            lastCompleteSession = pendingFinishedSession = currentSession;
            currentSession = null;
            notifySessionChanged();
        } else {
            throw new IllegalStateException("session is not corrected");
        }
    }

    private void notifyStageProgressChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CloudKitSessionManagerListener l : listeners) {
                    l.onSessionStageProgressChanged();
                }
            }
        });
    }

    private void notifyStatusChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CloudKitSessionManagerListener l : listeners) {
                    l.onSessionStatusChanged();
                }
            }
        });
    }

    private void notifySessionChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CloudKitSessionManagerListener l : listeners) {
                    l.onSessionChanged();
                }
            }
        });
    }

    /**
     * One-shot read: a second call returns null until another session finishes.
     */
    public CloudKitBaseSession pollLastFinishedCurrentSession() {
        checkMainThread();
        CloudKitBaseSession ret = pendingFinishedSession;
        pendingFinishedSession = null;
        return ret;
    }

    public void updateNetworkForPkg(String packageName, boolean enable) {
        // The field is read once into a local, and the call is forwarded only when a
        // DatabaseSession is running; otherwise nothing happens.
        CloudKitBaseSession session = currentSession;
        if (session != null && session instanceof DatabaseSession) {
            ((DatabaseSession) session).updateNetworkForPkg(packageName, enable);
        }
    }
}
