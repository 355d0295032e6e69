/*
 * Keeps upload tasks and the single upload session in step. Each add, remove, pause or resume call
 * goes to SessionHelper with the UPLOAD type, and the caller's callback is wrapped so the current
 * upload session is told first. Adds and resumes call notifyNewJobAdded, which flags the running
 * UploadSession or starts one for the account through UploadSessionManager. Removes and pauses
 * only flag a status change on a session that already exists. Progress queries read from whatever
 * session UploadSessionManager holds. This class keeps no state of its own, and many paths pass
 * through main-thread checks.
 */
package com.xiaomi.cloudkit.filesync.session.helper;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.infos.TaskProgressInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;
import com.xiaomi.cloudkit.filesync.session.BaseSession;
import com.xiaomi.cloudkit.filesync.session.TransferSession;
import com.xiaomi.cloudkit.filesync.session.UploadSession;
import com.xiaomi.cloudkit.filesync.session.manager.UploadSessionManager;
import com.xiaomi.cloudkit.filesync.session.params.UploadSessionParams;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadSessionHelper implements ISessionHelper {
    private UploadSessionHelper() {
    }

    /**
     * Lazy holder: the instance is built the first time getInstance touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        public static final UploadSessionHelper INSTANCE = new UploadSessionHelper();
    }

    public static UploadSessionHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wraps the single file in a one-element list so that single adds and batch adds share
     * addTasksAndNotify.
     */
    @Override
    public AsyncTask addTask(Context context, Account account, TransferFileBaseInfo fileInfo,
                             boolean allowedOverRed, ActionResultCallback callback) {
        checkMainThread();
        CKLogger.i("UploadSessionHelper", "info:" + fileInfo);
        List<TransferFileBaseInfo> tasks = new ArrayList<>();
        tasks.add(fileInfo);
        return addTasksAndNotify(context, account, tasks, allowedOverRed, callback);
    }

    @Override
    public AsyncTask addTask(Context context, Account account, List<TransferFileBaseInfo> tasks,
                             boolean allowedOverRed, ActionResultCallback callback) {
        checkMainThread();
        CKLogger.i("UploadSessionHelper", "");
        return addTasksAndNotify(context, account, tasks, allowedOverRed, callback);
    }

    /**
     * Remove and pause results only flag a status change on an existing session and never start
     * one. If no upload session is running, updateJobStatus just logs a warning.
     */
    @Override
    public AsyncTask removeTask(Context context, String taskId, ActionResultCallback callback) {
        return SessionHelper
                .removeAndNotify(context, TransferTaskItem.TransferType.UPLOAD, taskId, new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask asyncTask, boolean success) {
                        notifyJobStatusChanged(context);
                        if (callback != null) {
                            callback.onActionResult(asyncTask, success);
                        }
                    }
                });
    }

    @Override
    public AsyncTask removeTask(Context context, List<String> clouds, ActionResultCallback callback) {
        return SessionHelper
                .removeAndNotify(context, TransferTaskItem.TransferType.UPLOAD, clouds, new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask asyncTask, boolean success) {
                        notifyJobStatusChanged(context);
                        if (callback != null) {
                            callback.onActionResult(asyncTask, success);
                        }
                    }
                });
    }

    @Override
    public AsyncTask pauseAllTask(Context context, Map<String, Long> files, ActionResultCallback callback) {
        return SessionHelper
                .pauseAllAndNotify(context, TransferTaskItem.TransferType.UPLOAD, files, new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask asyncTask, boolean success) {
                        notifyJobStatusChanged(context);
                        if (callback != null) {
                            callback.onActionResult(asyncTask, success);
                        }
                    }
                });
    }

    /**
     * Resume results use notifyNewJobAdded rather than a status change because resumed tasks need
     * a running session. If none exists, one is started for the given account.
     */
    @Override
    public AsyncTask resumeAllTask(Context context, Account account, ActionResultCallback callback) {
        return SessionHelper.resumeAllAndNotify(context, TransferTaskItem.TransferType.UPLOAD, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask asyncTask, boolean success) {
                notifyNewJobAdded(context, account);
                if (callback != null) {
                    callback.onActionResult(asyncTask, success);
                }
            }
        });
    }

    @Override
    public AsyncTask pauseTask(Context context, String cloudPath, ActionResultCallback callback) {
        return SessionHelper
                .pauseAndNotify(context, TransferTaskItem.TransferType.UPLOAD, cloudPath, new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask asyncTask, boolean success) {
                        notifyJobStatusChanged(context);
                        if (callback != null) {
                            callback.onActionResult(asyncTask, success);
                        }
                    }
                });
    }

    @Override
    public AsyncTask resumeFromPause(Context context, Account account, String cloudPath, ActionResultCallback callback) {
        return SessionHelper.resumeFromPauseAndNotify(context, TransferTaskItem.TransferType.UPLOAD, cloudPath,
                new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask asyncTask, boolean success) {
                        notifyNewJobAdded(context, account);
                        if (callback != null) {
                            callback.onActionResult(asyncTask, success);
                        }
                    }
                });
    }

    @Override
    public AsyncTask resumeFromFail(Context context, Account account, String cloudPath, ActionResultCallback callback) {
        return SessionHelper.resumeFromFailAndNotify(context, TransferTaskItem.TransferType.UPLOAD, cloudPath,
                new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask asyncTask, boolean success) {
                        notifyNewJobAdded(context, account);
                        if (callback != null) {
                            callback.onActionResult(asyncTask, success);
                        }
                    }
                });
    }

    /**
     * Flags the running upload session, or starts a new one for the account when none is current.
     */
    @Override
    public void notifyNewTaskAddedOrStartSessionIfNotExist(Context context, Account account) {
        checkMainThread();
        notifyNewJobAddedOrStart(context, account);
    }

    /**
     * Does nothing if no upload session is running. Unlike the add paths, it never starts a
     * session.
     */
    @Override
    public void notifyRequiredNetworkChangedIfExist() {
        checkMainThread();
        notifyRequiredNetworkChanged();
    }

    /**
     * Returns null when no UploadSession is current, and otherwise leaves the lookup to the
     * session. It skips this class's own thread check, but UploadSessionManager.getCurrentSession
     * still runs its main-thread check.
     */
    @Override
    public TaskProgressInfo getTaskProgressInfo(String cloudPath) {
        UploadSession session = getCurrentUploadSession();
        return session != null ? session.getProgressInfo(cloudPath) : null;
    }

    @Override
    public Map<String, TaskProgressInfo> getTaskProgressInfoMap() {
        UploadSession session = getCurrentUploadSession();
        return session != null ? session.getProgressInfoMap() : null;
    }

    @Override
    public TransferSession getSession() {
        return getUploadSession();
    }

    /**
     * The allowedOverRed flag from the public addTask reaches SessionHelper here as
     * allowMobileNetwork. The wrapper notifies the session whether success is true or false, and
     * it does so before calling the caller's callback.
     */
    private static AsyncTask addTasksAndNotify(final Context context, final Account account,
                                        List<TransferFileBaseInfo> tasks, boolean allowMobileNetwork, final ActionResultCallback callback) {
        return SessionHelper
                .addJobAndNotify(context, TransferTaskItem.TransferType.UPLOAD, tasks, allowMobileNetwork,
                        new ActionResultCallback() {
                            @Override
                            public void onActionResult(AsyncTask asyncTask, boolean success) {
                                notifyNewJobAdded(context, account);
                                if (callback != null) {
                                    callback.onActionResult(asyncTask, success);
                                }
                            }
                        });
    }

    /**
     * Both hooks used by the wrapped callbacks reach UploadSessionManager.getCurrentSession, which
     * runs the main-thread check, so those callbacks are expected on the main thread.
     */
    static void notifyJobStatusChanged(Context context) {
        UploadSessionHelper.updateJobStatus(context);
    }

    static void notifyNewJobAdded(Context context, Account account) {
        UploadSessionHelper.notifyNewJobAddedOrStart(context, account);
    }

    /**
     * Public accessor guarded by the main-thread check. It returns null when no upload session is
     * current.
     */
    public static UploadSession getUploadSession() {
        checkMainThread();
        return getCurrentUploadSession();
    }

    private static void checkMainThread() {
        ThreadGuard.checkRunInMainThread("CloudBackupSessionHelper must be called in main thread");
    }

    /**
     * The instanceof test rejects both a null current session and a session of another type, so
     * callers need only a null check.
     */
    private static UploadSession getCurrentUploadSession() {
        BaseSession currentSession = UploadSessionManager.getInstance().getCurrentSession();
        if (currentSession instanceof UploadSession) {
            return (UploadSession) currentSession;
        }
        return null;
    }

    private static void updateJobStatus(Context context) {
        TransferSession session = getCurrentUploadSession();
        if (session != null) {
            session.setJobStatusChanged();
        } else {
            CKLogger.w("UploadSessionHelper", "session is not exist. ");
        }

    }

    /**
     * First add with no session: startUploadSession is called with the account. A later add while
     * that session runs: setNewJobAdded is called on it instead.
     */
    private static void notifyNewJobAddedOrStart(Context context, Account account) {
        TransferSession session = getCurrentUploadSession();
        if (session != null) {
            session.setNewJobAdded();
        } else {
            startUploadSession(context, account);
        }
    }

    /**
     * SessionManager.start throws IllegalStateException if the manager was never initialized. It
     * returns null without starting anything if a session is already current.
     */
    private static BaseSession startUploadSession(Context context, Account account) {
        UploadSessionParams newSessionParams = new UploadSessionParams(account);
        return UploadSessionManager.getInstance().start(context, newSessionParams);
    }

    private void notifyRequiredNetworkChanged() {
        TransferSession session = getCurrentUploadSession();
        if (session != null) {
            session.setRequiredNetworkChanged();
        }
    }
}
