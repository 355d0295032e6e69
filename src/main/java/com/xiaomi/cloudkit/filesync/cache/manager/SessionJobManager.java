/*
 * Keeps a database record of file-transfer jobs for each transfer type and moves each job between
 * the ONGOING, PAUSE, FAIL, SUCCESS and REMOVE statuses. Callers get a SessionJobManagerProxy
 * bound to one transfer type from getSessionJobManagerProxy, after init has created the single
 * manager. The proxy forwards each call to a private manager method and, when a write reports
 * success, posts a status-changed notification to that type's listeners. Every database operation
 * checks that it is off the main thread, holds the class-wide lock, and first matches the stored
 * account to the logged-in one, wiping all types' data if the account changed. Listener
 * registration checks for the main thread, and notifications are delivered through a main-looper
 * Handler.
 */
package com.xiaomi.cloudkit.filesync.cache.manager;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.cache.db.SessionJobDatabase;
import com.xiaomi.cloudkit.filesync.infos.SessionJobInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;
import com.xiaomi.cloudkit.filesync.manager.MiDriveAccountManager;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Proxy of files-in-session. When a file is added to session or their status changed,
 * notify status changed to their listeners.
 */
public class SessionJobManager {
    /**
     * Db instance.
     */
    private final SessionJobDatabase database;

    /**
     * Filled by initListenerMap with one empty list per TransferType, so lookups for any enum
     * value find a list; the lists are read later inside runnables posted by notifyStatusChanged.
     */
    private Map<TransferTaskItem.TransferType, List<StatusChangedListener>> listenersByType;

    /**
     * Set once by init and read unchecked by getSessionJobManagerProxy, so init has to run before
     * any proxy is requested or the proxy wraps null.
     */
    private static SessionJobManager instance;

    /**
     * Bound to the main looper, so runnables posted from worker threads by notifyStatusChanged run
     * on the main thread.
     */
    private Handler handler;

    private SessionJobManager(Context context) {
        database = new SessionJobDatabase(context);
        handler = new Handler(Looper.getMainLooper());
        initListenerMap();
    }

    /**
     * The class object is also the monitor used by init, and every database operation locks on it,
     * so an account sync and the read or write that follows cannot interleave with another
     * operation.
     */
    private static Object getLock() {
        return SessionJobManager.class;
    }


    /**
     * Step1: change status to ongoing
     *
     * @param infos the jobs collection
     * @param type connect download or upload
     */
    private boolean addToOngoing(
            List<TransferFileBaseInfo> infos, TransferTaskItem.TransferType type,
            boolean isPrivate, boolean isDirectory) {
        // The thread check runs before the lock is taken, so a main-thread call fails without
        // blocking on the lock.
        assertNotMainThread();
        synchronized (getLock()) {
            // Syncing first means the inserted jobs are stored under the current account and are
            // not wiped by the next operation's sync.
            syncAccount();

            // Each job is written separately and the per-row results are ignored, so this returns
            // true for any list that raises no exception, including an empty one, and the proxy
            // then notifies.
            for (TransferFileBaseInfo transferFileBaseInfo : infos) {
                CKLogger.i("SessionJobManager", "TransferType:" + type +
                        " info:" + transferFileBaseInfo);
                insertOrUpdateJobInfo(transferFileBaseInfo, type, isPrivate, isDirectory);
            }
            return true;
        }
    }

    /**
     * Insert or update the job as ongoing, keeping the original add time of an existing
     * job unless it was removed.
     */
    private boolean insertOrUpdateJobInfo(TransferFileBaseInfo info,
                                          TransferTaskItem.TransferType type,
                                          boolean isPrivate, boolean isDirectory) {
        try {
            SessionJobInfo existingJobInfo =
                    database.querySessionJobInfo(type, info.getKey());
            long now = currentTimeMillis();
            long addTime;
            // A job that was added at 1000 and re-added at 5000 while paused keeps addTime 1000
            // and so keeps its place in the add-time ordering. A job whose status is REMOVE, or
            // that has no row, gets addTime 5000 and is treated as newly added.
            if (existingJobInfo == null || existingJobInfo.status == SessionJobInfo.SessionJobStatus.REMOVE) {
                addTime = now;
            } else {
                addTime = existingJobInfo.addTimeMills;
            }

            // Progress is carried over from any existing row, including a REMOVE one, so a
            // re-added job resumes from its stored value; a job with no row starts at 0.
            long progress = (existingJobInfo == null) ? 0 : existingJobInfo.progress;

            SessionJobInfo jobInfo = new SessionJobInfo(info,
                    SessionJobInfo.SessionJobStatus.ONGOING, addTime, now, progress,
                    isPrivate, isDirectory);

            // A positive row result counts as success, but addToOngoing ignores this return value.
            long row = database.insertOrUpdateJobInfoIfExist(type, jobInfo);
            return row > 0;
        } catch (JSONException e) {
            // JSON errors from decoding stored rows are rethrown unchecked, so callers never see a
            // false result for them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Step2: change status from ongoing to pause
     *
     * @param type connect download or upload
     */
    private boolean changeAllOngoingToPause(TransferTaskItem.TransferType type,
                                             Map<String, Long> progress) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            // change status to pause
            long modifyTimeMills = currentTimeMillis();
            // Paused jobs get the given progress map and one modify time.
            long affectedRows =
                    database.changeAllOngoingToPause(type, progress, modifyTimeMills);
            // Uses >= 0, so this is true even when no job was ongoing, and listeners are notified
            // anyway. The reverse transition below requires at least one changed row.
            return affectedRows >= 0;
        }
    }

    /**
     * Step3: change status from pause or fail to ongoing
     * @param type connect download or upload
     */
    private boolean changeAllPauseAndFailToOnGoing(TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            //change pause and fail to ongoing
            long modifyTimeMills = currentTimeMillis();
            long affectedRows = database.changeAllPauseAndFailToOnGoing(type, modifyTimeMills);
            // Only true when at least one paused or failed job was changed, so no notification is
            // posted for a no-op.
            return affectedRows > 0;
        }
    }

    /**
     * change status from fail-->ongoing
     */
    private boolean changeFailToOngoing(String key, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            // Moves the job only if it is currently FAIL. A job in any other status, or with no
            // stored status, gives false and no notification.
            return changeStatusIfMatches(key, SessionJobInfo.SessionJobStatus.FAIL, SessionJobInfo.SessionJobStatus.ONGOING, type);
        }

    }

    /**
     * change status from ongoing -> pause
     */
    private boolean changeOngoingToPause(String key, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            return changeStatusIfMatches(key, SessionJobInfo.SessionJobStatus.ONGOING, SessionJobInfo.SessionJobStatus.PAUSE, type);

        }
    }

    /**
     * Change status from pause -> ongoing
     */
    private boolean changePauseToOngoing(String key, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            return changeStatusIfMatches(key, SessionJobInfo.SessionJobStatus.PAUSE, SessionJobInfo.SessionJobStatus.ONGOING, type);
        }

    }

    /**
     * The read-then-update is atomic only because every caller already holds the class lock. The
     * result comes from the status comparison, not from the row count of updateJobStatus.
     */
    private boolean changeStatusIfMatches(String key, SessionJobInfo.SessionJobStatus statusToCheck,
                                          SessionJobInfo.SessionJobStatus statusToChange,
                                          TransferTaskItem.TransferType type) {
        try {
            // Returns true after the update without checking the number of rows it changed.
            SessionJobInfo.SessionJobStatus currentStatus = database.querySessionJobStatus(type, key);
            if (currentStatus == statusToCheck) {
                database.updateJobStatus(type, key, statusToChange, currentTimeMillis());
                return true;
            }
            return false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * change status ongoing -> fail
     */
    private boolean changeToFail(TransferFileBaseInfo info, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();

            long now = currentTimeMillis();
            // Unlike the single-key transitions, the current status is not read first: whatever
            // row the database method matches for this info is set to FAIL, and its stored info is
            // replaced.
            long affectedRows = database.updateJobStatusAndInfo(type, SessionJobInfo.SessionJobStatus.FAIL,
                    info, now);

            return affectedRows > 0;
        }
    }

    /**
     * change status from failed/ pause/ongoing-->remove
     */
    private boolean changeToRemove(String key, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();

            long now = currentTimeMillis();
            // The row is kept with status REMOVE rather than deleted; insertOrUpdateJobInfo treats
            // such a row as a fresh add and gives it a new add time.
            long affectedRows = database.updateJobStatus(type, key, SessionJobInfo.SessionJobStatus.REMOVE, now);

            return affectedRows > 0;
        }
    }

    /**
     * change status from ongoing-->success
     */
    private boolean markJobSuccess(TransferFileBaseInfo job, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            //change success from ongoing
            long modifyTimeMills = currentTimeMillis();
            // Like changeToFail, this writes SUCCESS and the job's info without reading the
            // current status, and returns true only if a row changed.
            long row = database.updateJobStatusAndInfo(type, SessionJobInfo.SessionJobStatus.SUCCESS, job,
                    modifyTimeMills);
            return row > 0;
        }
    }

    /**
     * Keep the stored account in sync with the login account, clearing all data when it changed.
     */
    private void syncAccount() {
        Account loginAccount = MiDriveAccountManager.getInstance().getAccount();
        Account databaseAccount = database.getAccount();
        // With no logged-in account the stored account and data are left as they are, and the
        // operation continues on existing data.
        if (loginAccount == null) {
            // not login, do nothing
            return;
        }
        // On the first login no account is stored yet, so it is recorded without clearing any
        // jobs.
        if (databaseAccount == null) {
            database.updateAccount(loginAccount);
        } else if (!loginAccount.equals(databaseAccount)) {
            // account changed, clear
            for (TransferTaskItem.TransferType type : TransferTaskItem.TransferType.values()) {
                database.clearData(type);
            }
            database.updateAccount(loginAccount);
        }
    }

    private static void assertMainThread() {
        ThreadGuard.checkRunInMainThread("should run in main thread. ");
    }

    private static void assertNotMainThread() {
        ThreadGuard.checkNotRunInMainThread("can not handle session job info in main thread. ");
    }

    /**
     * Remember and notify the listener when files-in-session status changed
     */
    public void addStatusChangedListener(StatusChangedListener listener,
                                         TransferTaskItem.TransferType type) {
        assertMainThread();
        // The null branch is reached only for a type missing from the map, which initListenerMap
        // rules out for every enum value.
        List<StatusChangedListener> listeners = listenersByType.get(type);
        if (listeners == null) {
            throw new IllegalStateException("Should not reach here!");
        }
        // The list does not check for duplicates; a listener added twice is notified twice per
        // change.
        listeners.add(listener);
    }

    public void removeStatusChangedListener(StatusChangedListener listener,
                                            TransferTaskItem.TransferType type) {
        assertMainThread();
        List<StatusChangedListener> listeners = listenersByType.get(type);
        if (listeners == null) {
            throw new IllegalStateException("Should not reach here!");
        }
        // Removes one matching entry; a listener added twice needs two removals.
        listeners.remove(listener);
    }

    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Only the first call creates the manager; later calls, even with another context, do nothing.
     */
    public static void init(Context context) {
        if (null == instance) {
            synchronized (SessionJobManager.class) {
                if (null == instance) {
                    instance = new SessionJobManager(context);
                }
            }
        }
    }

    /**
     * Read-only, so the proxy posts no notification for it.
     */
    private int countJobsByStatus(SessionJobInfo.SessionJobStatus status,
                                  TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            return database.getJobCountByStatus(type, status);
        }
    }

    private List<SessionJobInfo> queryJobInfosByKeys(List<String> jobKeyList,
                                                   TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            try {
                return database.queryJobInfosByKeys(type, jobKeyList);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The limit and add-time ordering are applied by the database query, which the caller uses to
     * take the oldest ongoing jobs first.
     */
    private List<SessionJobInfo> queryOngoingJobInfos(int limit, TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            try {
                return database.queryOngoingJobInfosOrderByAddTime(type, limit);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Same as queryOngoingJobInfos, but it calls a database query that by its name returns jobs
     * allowed on any network.
     */
    private List<SessionJobInfo> queryOngoingJobInfosWithAnyNetwork(int limit,
                                                                    TransferTaskItem.TransferType type) {
        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            try {
                return database.getOngoingJobInfosWithAnyNetworkOrderByAddTime(type, limit);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The list is looked up when the runnable runs on the main thread, not when it is posted, so a
     * listener added in between is also notified.
     */
    private void notifyStatusChanged(TransferTaskItem.TransferType type) {
        //should be notified in main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<StatusChangedListener> listeners = listenersByType.get(type);
                if (null != listeners) {
                    for (StatusChangedListener listener : listeners) {
                        listener.onJobStatusChanged(type);
                    }
                }
            }
        });
    }

    /**
     * Progress writes are not passed to listeners; the proxy's updateJobProgress never calls
     * notifyStatusChanged.
     */
    private void updateProgress(Map<String, Long> progress, TransferTaskItem.TransferType type) {

        assertNotMainThread();
        synchronized (getLock()) {
            syncAccount();
            database.updateJobProgress(type, progress, currentTimeMillis());
        }
    }

    public interface StatusChangedListener {
        void onJobStatusChanged(TransferTaskItem.TransferType type);
    }



    /**
     * Binds the shared manager to one transfer type so callers never pass the type themselves.
     * Each write method notifies that type's listeners only when the manager reports true.
     */
    private static class SessionJobManagerProxy implements ISessionJobManager {
        private final SessionJobManager manager;
        private final TransferTaskItem.TransferType type;

        public SessionJobManagerProxy(SessionJobManager manager,
                                      TransferTaskItem.TransferType type) {
            this.manager = manager;
            this.type = type;
        }

        @Override
        public boolean addToOngoing(List<TransferFileBaseInfo> jobInfos, boolean isPrivate,
                                    boolean isDirectory) {
            // A notification is posted only after the database write has finished and the lock is
            // released.
            boolean result = manager.addToOngoing(jobInfos, type, isPrivate, isDirectory);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeAllOngoingToPause(Map<String, Long> progress) {
            // Because the manager returns true even when no row changed, this pause call notifies
            // on every call that raises no exception.
            boolean result = manager.changeAllOngoingToPause(type, progress);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeAllPauseAndFailToOnGoing() {
            boolean result = manager.changeAllPauseAndFailToOnGoing(type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeFailToOngoing(String jobKey) {
            boolean result = manager.changeFailToOngoing(jobKey, type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeOngoingToPause(String jobKey) {
            boolean result = manager.changeOngoingToPause(jobKey, type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changePauseToOngoing(String jobKey) {
            boolean result = manager.changePauseToOngoing(jobKey, type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeToFail(TransferFileBaseInfo jobInfo) {
            boolean result = manager.changeToFail(jobInfo, type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeToRemove(String jobKey) {
            boolean result = manager.changeToRemove(jobKey, type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        @Override
        public boolean changeToSuccess(TransferFileBaseInfo jobInfo) {
            // The public name changeToSuccess maps to the manager's markJobSuccess.
            boolean result = manager.markJobSuccess(jobInfo, type);
            if (result) {
                manager.notifyStatusChanged(type);
            }
            return result;
        }

        /**
         * The query methods forward to the manager and post no notification.
         */
        @Override
        public int getJobCountByStatus(SessionJobInfo.SessionJobStatus status) {
            return manager.countJobsByStatus(status, type);
        }

        @Override
        public List<SessionJobInfo> getJobInfosByKeys(List<String> jobKeyList) {
            return manager.queryJobInfosByKeys(jobKeyList, type);
        }

        @Override
        public List<SessionJobInfo> getOngoingJobInfosOrderByAddTime(int limit) {
            return manager.queryOngoingJobInfos(limit, type);
        }

        @Override
        public List<SessionJobInfo> getOngoingJobInfosWithAnyNetworkOrderByAddTime(int limit) {
            return manager.queryOngoingJobInfosWithAnyNetwork(limit, type);
        }

        @Override
        public void updateJobProgress(Map<String, Long> progress) {
            // No notification follows a progress update, so listeners are not called for
            // progress-only changes.
            manager.updateProgress(progress, type);
        }
    }

    /**
     * A new proxy is made on every call, but all of them share the single instance, its lock and
     * its listener lists.
     */
    public static ISessionJobManager getSessionJobManagerProxy(
            TransferTaskItem.TransferType type) {
        return new SessionJobManagerProxy(instance, type);
    }

    /**
     * Gives every TransferType its own ArrayList up front, so add, remove and notify can look up a
     * type without creating lists later.
     */
    private void initListenerMap() {
        listenersByType = new HashMap<>();
        for (TransferTaskItem.TransferType type : TransferTaskItem.TransferType.values()) {
            List<StatusChangedListener> listeners = new ArrayList<>();
            listenersByType.put(type, listeners);
        }
    }
}
