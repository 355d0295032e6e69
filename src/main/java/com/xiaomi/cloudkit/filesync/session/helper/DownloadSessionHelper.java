/*
 * Download-side implementation of ISessionHelper, reached as a lazily created singleton. Each job
 * action (add, pause, resume, remove) is delegated to SessionHelper with the DOWNLOAD transfer
 * type, and SessionHelper runs the job-table change on a background AsyncTask. The wrapping
 * callback then runs on the main thread, nudges the current DownloadSession, and forwards to the
 * caller's optional callback. Add and resume actions mark the running session or start a new one
 * for the account. Pause and remove only flag a status change, and only when a session exists.
 * Session lookup goes through DownloadSessionManager and yields null unless the current session is
 * a DownloadSession.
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
import com.xiaomi.cloudkit.filesync.session.DownloadSession;
import com.xiaomi.cloudkit.filesync.session.TransferSession;
import com.xiaomi.cloudkit.filesync.session.manager.DownloadSessionManager;
import com.xiaomi.cloudkit.filesync.session.params.DownloadSessionParams;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadSessionHelper implements ISessionHelper {
    /**
     * INSTANCE is created on the first getInstance() call; class initialisation ensures it is
     * built once.
     */
    private static class SingletonHolder {
        public static final DownloadSessionHelper INSTANCE = new DownloadSessionHelper();
    }

    private static void notifyNewJobAdded(Context context, Account account) {
        notifyNewJobAddedOrStart(context, account);
    }

    private static void notifyJobStatusChanged(Context context) {
        notifyJobStatusChangedIfExist(context);
    }

    /**
     * Queues fileInfos as download jobs. Once the background add finishes, the session for account
     * is marked or started before resultCallback runs. The session is nudged whether or not the
     * add succeeded.
     */
    private static AsyncTask addTaskAndNotify(Context context,
                                              Account account, List<TransferFileBaseInfo> fileInfos,
                                              boolean needNotify,
                                              ActionResultCallback resultCallback) {
        return SessionHelper.addJobAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD,
                fileInfos, needNotify, new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask task, boolean result) {
                        notifyNewJobAdded(context, account);
                        if (resultCallback != null) {
                            resultCallback.onActionResult(task, result);
                        }
                    }
                });
    }

    private DownloadSessionHelper() {
    }

    /**
     * Delegates to ThreadGuard with the message used when the caller is not on the main thread.
     */
    private static void checkMainThread() {
        ThreadGuard.checkRunInMainThread("SessionHelper must be called in main thread");
    }

    /**
     * Returns the manager's current session only if it is a DownloadSession. Otherwise it returns
     * null, including when there is no session at all.
     */
    private static DownloadSession getCurrentDownloadSession() {
        BaseSession session = DownloadSessionManager.getInstance().getCurrentSession();
        if (session instanceof DownloadSession) {
            return (DownloadSession) session;
        } else {
            return null;
        }
    }

    /**
     * Flags a status change on the live session. If there is none, it only logs a warning and
     * starts nothing.
     */
    private static void notifyJobStatusChangedIfExist(Context context) {
        TransferSession downloadSession = getCurrentDownloadSession();
        if (downloadSession != null) {
            downloadSession.setJobStatusChanged();
        } else {
            CKLogger.w("DownloadSessionHelper", "session is not exist. ");
        }
    }

    /**
     * Tells the running session that new work exists, or starts a session for account if none is
     * running, so added or resumed jobs have a session to pick them up.
     */
    private static void notifyNewJobAddedOrStart(Context context, Account account) {
        TransferSession downloadSession = getCurrentDownloadSession();
        if (downloadSession != null) {
            downloadSession.setNewJobAdded();
        } else {
            startDownloadSession(context, account);
        }
    }

    /**
     * require main thread
     *
     * @return download session current, may be null
     */
    public static DownloadSession getDownloadSession() {
        checkMainThread();
        return getCurrentDownloadSession();
    }

    public static DownloadSessionHelper getInstance() {
        return DownloadSessionHelper.SingletonHolder.INSTANCE;
    }

    /**
     * Starts a session through the manager with params built from account; the callers here ignore
     * the returned session.
     */
    private static BaseSession startDownloadSession(Context context, Account account) {
        DownloadSessionParams params = new DownloadSessionParams(account);
        return DownloadSessionManager.getInstance().start(context, params);
    }

    /**
     * Does nothing when no download session is running.
     */
    private void notifyRequiredNetworkChanged() {
        TransferSession session = getCurrentDownloadSession();
        if (session != null) {
            session.setRequiredNetworkChanged();
        }
    }

    @Override
    public TransferSession getSession() {
        // Goes through getDownloadSession, so it carries the main-thread check.
        return getDownloadSession();
    }

    @Override
    public void notifyNewTaskAddedOrStartSessionIfNotExist(Context context, Account account) {
        checkMainThread();
        notifyNewJobAddedOrStart(context, account);
    }

    @Override
    public void notifyRequiredNetworkChangedIfExist() {
        checkMainThread();
        notifyRequiredNetworkChanged();
    }

    @Override
    public AsyncTask addTask(Context context, Account account, TransferFileBaseInfo taskItem,
                             boolean autoResume, ActionResultCallback resultCallback) {
        // Wraps the single item in a one-element list so that both addTask overloads share
        // addTaskAndNotify.
        checkMainThread();
        List<TransferFileBaseInfo> transferFileBaseInfoList = new ArrayList<>();
        transferFileBaseInfoList.add(taskItem);
        CKLogger.i("DownloadSessionHelper", " info:" + taskItem);
        // autoResume is passed on as needNotify and ends up as AddNewJobTask's autoStart flag.
        return addTaskAndNotify(context, account, transferFileBaseInfoList, autoResume,
                resultCallback);
    }

    @Override
    public AsyncTask resumeAllTask(Context context, Account account,
                                   ActionResultCallback resultCallback) {
        // ResumeAllTask moves every paused and failed download job to ongoing. The callback then
        // notifies the session, or starts one for account.
        return SessionHelper.resumeAllAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD,
                new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask task, boolean result) {
                        notifyNewJobAdded(context, account);
                        if (resultCallback != null) {
                            resultCallback.onActionResult(task, result);
                        }
                    }
                });
    }

    @Override
    public AsyncTask pauseAllTask(Context context, Map<String, Long> jobProgress, ActionResultCallback resultCallback) {
        // Pauses all ongoing downloads and passes jobProgress to the job manager. Afterwards only
        // an existing session is flagged, because pausing adds no work.
        return SessionHelper.pauseAllAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD, jobProgress, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask task, boolean result) {
                notifyJobStatusChanged(context);
                if (resultCallback != null) {
                    resultCallback.onActionResult(task, result);
                }
            }
        });
    }

    @Override
    public AsyncTask pauseTask(Context context, String task, ActionResultCallback resultCallback) {
        // Pauses one download job, then flags an existing session.
        return SessionHelper.pauseAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD, task, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask asyncTask, boolean result) {
                notifyJobStatusChanged(context);
                if (resultCallback != null) {
                    resultCallback.onActionResult(asyncTask, result);
                }
            }
        });
    }

    @Override
    public AsyncTask resumeFromPause(Context context, Account account, String task, ActionResultCallback resultCallback) {
        // Moves one paused job back to ongoing, then notifies the session or starts one.
        return SessionHelper.resumeFromPauseAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD, task, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask asyncTask, boolean result) {
                notifyNewJobAdded(context, account);
                if (resultCallback != null) {
                    resultCallback.onActionResult(asyncTask, result);
                }
            }
        });
    }

    @Override
    public AsyncTask resumeFromFail(Context context, Account account, String task, ActionResultCallback resultCallback) {
        // Moves one failed job back to ongoing, then notifies the session or starts one.
        return SessionHelper.resumeFromFailAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD, task, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask asyncTask, boolean result) {
                notifyNewJobAdded(context, account);
                if (resultCallback != null) {
                    resultCallback.onActionResult(asyncTask, result);
                }
            }
        });
    }

    @Override
    public AsyncTask removeTask(Context context, List<String> removeToken, ActionResultCallback resultCallback) {
        // Removes every listed job in one background task. The result is true only if every
        // removal succeeded.
        return SessionHelper.removeAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD, removeToken, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask asyncTask, boolean result) {
                notifyJobStatusChanged(context);
                if (resultCallback != null) {
                    resultCallback.onActionResult(asyncTask, result);
                }
            }
        });
    }

    @Override
    public AsyncTask addTask(Context context, Account account, List<TransferFileBaseInfo> taskItemList, boolean autoResume, ActionResultCallback resultCallback) {
        checkMainThread();
        CKLogger.i("DownloadSessionHelper", "");
        return addTaskAndNotify(context, account, taskItemList, autoResume, resultCallback);
    }
    @Override
    public TaskProgressInfo getTaskProgressInfo(String task) {
        // Null when no download session is running; the main-thread check comes from
        // getDownloadSession.
        DownloadSession session = getDownloadSession();
        if (session != null) {
            return session.getProgressInfo(task);
        }
        return null;
    }

    @Override
    public Map<String, TaskProgressInfo> getTaskProgressInfoMap() {
        // Null when no download session is running; otherwise it is the session's own map.
        DownloadSession session = getDownloadSession();
        if (session != null) {
            return session.getProgressInfoMap();
        }
        return null;
    }

    @Override
    public AsyncTask removeTask(Context context, String removeToken, ActionResultCallback resultCallback) {
        // Removes a single job, then flags an existing session.
        return SessionHelper.removeAndNotify(context, TransferTaskItem.TransferType.DOWNLOAD, removeToken, new ActionResultCallback() {
            @Override
            public void onActionResult(AsyncTask asyncTask, boolean result) {
                notifyJobStatusChanged(context);
                if (resultCallback != null) {
                    resultCallback.onActionResult(asyncTask, result);
                }
            }
        });
    }
}
