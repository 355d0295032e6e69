/*
 * Keeps at most one running session at a time and saves its parameters in SharedPreferences named
 * per session, so an unfinished session can be restarted at the next init. Callers first run
 * initAndMaybeStartSession, which names the storage and resumes any saved params, and only then
 * call start. Completion arrives through the inner SessionListener, which clears storage and the
 * current session. Listener notifications and the finish hook are posted to the main looper rather
 * than called inline.
 */
package com.xiaomi.cloudkit.filesync.session.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.params.SessionExtrasHandler;
import com.xiaomi.cloudkit.filesync.session.params.SessionParams;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionManager<T extends SessionParams> {

    /**
     * Raw list of SessionManagerListener instances; the notify runnables cast it when they iterate
     * on the main thread.
     */
    private final List listeners = new ArrayList();
    /**
     * Set in startSession and reset in handleSessionComplete; while it is non-null, further starts
     * are refused.
     */
    private BaseSession currentSession;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An inner-class instance, so it can call the subclass's parseSessionParams when reading
     * stored params back.
     */
    private final SessionStorage sessionStorage = new SessionStorage();
    /**
     * Set only after the resume attempt, so start throws until init has finished.
     */
    private boolean initialized;

    /**
     * Parses the JSON text written by saveSessionParamsIfNeeded; a JSONException here reaches
     * callers as IllegalStateException from the storage.
     */
    protected abstract T parseSessionParams(String content) throws JSONException;

    protected abstract BaseSession createSession(T paramSessionParams, BaseSession.SessionListener paramSessionListener);

    protected abstract String getSessionName();

    /**
     * Runs from a main-looper post, after currentSession has been reset and the stored params
     * cleared.
     */
    protected abstract void onSessionFinished(Context paramContext, BaseSession paramBaseSession);

    public void initAndMaybeStartSession(Context context) {
        checkMainThread();

        // 设置 Sesion Name
        sessionStorage.init(getSessionName());

        // The storage must be named first, because getPrefs builds the preferences file name from
        // it.
        resumeSessionFromStorage(context);

        // Resume calls startSession directly, so it is not blocked by the initialized check in
        // start.
        initialized = true;
    }

    public void addListener(SessionManagerListener listener) {
        checkMainThread();
        this.listeners.add(listener);
    }

    public void removeListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    private void checkMainThread() {
        ThreadGuard.checkRunInMainThread("CloudBackupManager must be called in main thread");
    }

    /**
     * Returns the new session, or null when one is already running.
     */
    public BaseSession start(Context context, T sessionParams) {
        if (!initialized) {
            throw new IllegalStateException("not init yet");
        }

        checkMainThread();

        return startSession(context, sessionParams);
    }

    private void resumeSessionFromStorage(Context context) {
        // Null when nothing is stored, for example after a completed session cleared the prefs.
        T params = sessionStorage.createSessionParamsFromStorage(context);
        if (params != null) {
            CKLogger.i("SessionManager", "resume session params: " + params + " on init");
            startSession(context, params);
        }
    }

    private BaseSession startSession(Context context, T params) {
        if (currentSession == null) {
            // Params are written before the session starts, so a restart in mid-session can resume
            // them; on resume this rewrites the same JSON.
            sessionStorage.saveSessionParamsIfNeeded(context, params);
            // Params read their extras from the same prefs file under key_extras_ prefixed keys.
            params.setExtrasHandler(sessionStorage);
            currentSession = createSession(params, new SessionListener());
            currentSession.start(context);
            notifySessionChanged();
            return currentSession;
        }

        // A start while a session runs is dropped, not queued.
        return null;
    }

    private void handleSessionComplete(Context context, BaseSession session, SessionParams sessionParams) {
        // Identity check: only the session this manager created may complete it.
        if (currentSession != session) {
            throw new IllegalStateException("session is not corrected");
        }

        // Detached before the wipe, so the params stop reading extras from the prefs file about to
        // be cleared.
        sessionParams.setExtrasHandler(null);

        // clear() removes the saved params and every extra, so nothing is resumed at the next
        // init.
        sessionStorage.clearSessionParams(context);

        currentSession = null;

        notifySessionChanged();

        // Posted after the change notification, so listeners get onSessionChanged before
        // onSessionFinished runs, in post order on the main looper.
        postSessionComplete(context, session);
    }

    private void postSessionComplete(final Context context, final BaseSession session) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSessionFinished(context, session);
            }
        });
    }

    public BaseSession getCurrentSession() {
        checkMainThread();
        return currentSession;
    }

    /**
     * Listeners are read when the runnable runs, not when it is posted, so one added in between is
     * also called.
     */
    private void notifySessionChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionManagerListener listener : (List<SessionManagerListener>) SessionManager.this.listeners) {
                    listener.onSessionChanged();
                }
            }
        });
    }

    private void notifyStageProgressChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionManagerListener listener : (List<SessionManagerListener>) SessionManager.this.listeners) {
                    listener.onSessionStageProgressChanged();
                }
            }
        });
    }

    private void notifyStatusChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionManagerListener listener : (List<SessionManagerListener>) SessionManager.this.listeners) {
                    listener.onSessionStatusChanged();
                }
            }
        });
    }

    public class SessionStorage implements SessionExtrasHandler {
        private String prefsName;


        public void init(String name) {
            // For the name "backup" the file is sp_session_name_backup.
            prefsName = "sp_session_name_" + name;
        }

        public void saveSessionParamsIfNeeded(Context context, SessionParams params) {
            JSONObject jsonObject = params.toJsonObject();
            // When the params give no JSON, nothing is written.
            if (jsonObject != null) {
                getPrefs(context).edit()
                        .putString("key_session_params", jsonObject.toString())
                        .commit();
            }
        }

        public void clearSessionParams(Context context) {
            // commit writes synchronously on the calling thread.
            getPrefs(context).edit().clear().commit();
        }

        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        public T createSessionParamsFromStorage(Context context) {
            try {
                String content = getPrefs(context).getString("key_session_params", "");
                // The empty default makes a missing key give null rather than a parse attempt.
                return TextUtils.isEmpty(content) ? null : SessionManager.this.parseSessionParams(content);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getStringExtra(Context context, String key, String defaultValue) {
            return getPrefs(context).getString(buildExtrasKey(key), defaultValue);
        }

        @Override
        public boolean getBooleanExtra(Context context, String key, boolean defaultValue) {
            return getPrefs(context).getBoolean(buildExtrasKey(key), defaultValue);
        }

        @Override
        public int getIntExtra(Context context, String key, int defaultValue) {
            return getPrefs(context).getInt(buildExtrasKey(key), defaultValue);
        }

        /**
         * The prefix keeps extras apart from key_session_params; key "token" becomes
         * key_extras_token.
         */
        private String buildExtrasKey(String key) {
            return "key_extras_" + key;
        }

    }

    /**
     * Completion is handled on whatever thread the session calls from, while progress and status
     * changes are re-posted to the main looper.
     */
    private class SessionListener implements BaseSession.SessionListener {
        @Override
        public void onSessionComplete(Context context, BaseSession session, SessionParams params) {
            SessionManager.this.handleSessionComplete(context, session, params);
        }

        @Override
        public void onSessionStageProgressChanged() {
            SessionManager.this.notifyStageProgressChanged();
        }

        @Override
        public void onSessionStatusChanged() {
            SessionManager.this.notifyStatusChanged();
        }
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class SessionManagerListenerAdapter implements SessionManagerListener {
        @Override
        public void onSessionChanged() {
        }

        @Override
        public void onSessionStageProgressChanged() {
        }

        @Override
        public void onSessionStatusChanged() {
        }
    }

    public static interface SessionManagerListener {
        public abstract void onSessionChanged();

        public abstract void onSessionStageProgressChanged();

        public abstract void onSessionStatusChanged();
    }
}
