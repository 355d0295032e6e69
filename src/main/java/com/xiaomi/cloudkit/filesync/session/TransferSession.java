/*
 * Runs a session of file transfer tasks on a dedicated HandlerThread worker, pulling ongoing jobs
 * from a session job manager, running each on a thread pool and moving the session through the
 * INIT, RUNNING and FINISH stages. onStart sets up the handlers and posts startSessionH. From then
 * on, task callbacks post to the worker through dispatchTaskChange, and handleTaskStateChangeH
 * then advanceStage record results, load more jobs up to a cap, and finish the session when no
 * tasks remain. Outside requests (new jobs, job status changes, network requirements) become
 * TransferEvents that stay queued until the stage is RUNNING. Session state is changed mostly by
 * the worker-side methods whose names end in H, while listener calls go to the main thread.
 * Per-package results are reported to SchedulingManager and the app's provider only once neither
 * the download nor the upload session holds tasks for that package.
 */
package com.xiaomi.cloudkit.filesync.session;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.CKFileInfo;
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.cache.manager.ISessionJobManager;
import com.xiaomi.cloudkit.filesync.cache.manager.SessionJobManager;
import com.xiaomi.cloudkit.filesync.helper.SyncConfigHelper;
import com.xiaomi.cloudkit.filesync.infos.ErrInfo;
import com.xiaomi.cloudkit.filesync.infos.SessionJobInfo;
import com.xiaomi.cloudkit.filesync.infos.TaskProgressInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;
import com.xiaomi.cloudkit.filesync.manager.DownloadUploadListenerManager;
import com.xiaomi.cloudkit.filesync.manager.MiDriveAccountManager;
import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileOperation;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.server.transport.ConnectionAwareNetwork;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.session.helper.ActionResultCallback;
import com.xiaomi.cloudkit.filesync.session.helper.DownloadSessionHelper;
import com.xiaomi.cloudkit.filesync.session.helper.SessionHelper;
import com.xiaomi.cloudkit.filesync.session.helper.UploadSessionHelper;
import com.xiaomi.cloudkit.filesync.session.params.SessionParams;
import com.xiaomi.cloudkit.filesync.session.params.TransferParams;
import com.xiaomi.cloudkit.filesync.task.BaseTask;
import com.xiaomi.cloudkit.filesync.task.RunOnNetworkTask;
import com.xiaomi.cloudkit.filesync.task.TransferBaseTask;
import com.xiaomi.cloudkit.filesync.utils.CheckErrUtils;
import com.xiaomi.cloudkit.filesync.utils.FlagSet;
import com.xiaomi.cloudkit.filesync.utils.TaskUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TransferSession extends BaseSession {
    private static final String TAG = "TransferSession";

    /**
     * One ProviderCaller per package name, created on first use by getProviderCaller and guarded
     * by locking on this map.
     */
    private final Map<String, ProviderCaller> providers;

    /**
     * The last non-empty operation list that startNextTask queued for each package; an equal list
     * found later is not queued again, so repeated calls for the same package do not re-add the
     * same operations.
     */
    private final Map<String, List<FileOperation>> lastDownloadOps = new HashMap<>();
    private final Map<String, List<FileOperation>> lastUploadOps = new HashMap<>();

    /**
     * Result handed to finishWithResult when the session ends; the only factory here sets
     * needRetry to false.
     */
    private static class TransferResultInner extends Result {
        public final boolean needRetry;

        private TransferResultInner(ResultCode resultCode, FailedReason failedReason, boolean needRetry) {
            super(resultCode, failedReason);
            this.needRetry = needRetry;
        }

        public static TransferResultInner buildSuccessResult() {
            return new TransferResultInner(ResultCode.RESULT_CODE_SUCCESSED, null, false);
        }

        @Override
        public String toString() {
            return "TransferResultInner{"
                    + "needRetry=" + needRetry
                    + "} " + super.toString();
        }
    }

    /**
     * The three stage instances are compared by identity throughout the session, and the private
     * constructor means no other instances exist.
     */
    public static class TransferStage extends Stage {
        public static final TransferStage INIT = new TransferStage("INIT");
        public static final TransferStage RUNNING = new TransferStage("RUNNING");
        public static final TransferStage FINISH = new TransferStage("FINISH");

        private TransferStage(String name) {
            super(name);
        }
    }

    /**
     * A fresh instance is attached to each task in submitTask. Stage and waiting-set work is
     * posted to the worker handler instead of touching the session maps on the calling thread.
     */
    private class SessionTaskListener implements BaseTask.StatusChangeListener,
            TransferBaseTask.ProgressChangeListener {
        @Override
        public void onProgressUpdate(TransferFileBaseInfo transferFileInfo, TaskProgressInfo progressInfo) {
            // Progress is recomputed on the worker, so onProgressUpdated reads tasksByKey on the
            // same thread that changes it.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStageProgressH();
                }
            });

            // The per-package listener gets the fraction done as a float; for example, 512 of 2048
            // bytes gives 0.25.
            DownloadUploadListener listener = DownloadUploadListenerManager.getInstance().getListener(transferFileInfo.getPkg());
            if (listener != null) {
                try {
                    if (transferFileInfo instanceof FileDownloadInfo) {
                        FileDownloadInfo downloadInfo = (FileDownloadInfo) transferFileInfo;
                        listener.onDownloadProgressChange(downloadInfo, (float) transferFileInfo.getTransferSize() / transferFileInfo.getSize());
                    } else if (transferFileInfo instanceof FileUploadInfo) {
                        FileUploadInfo uploadInfo = (FileUploadInfo) transferFileInfo;
                        listener.onUploadProcessChange(uploadInfo, (float) transferFileInfo.getTransferSize() / transferFileInfo.getSize());
                    }
                } catch (RemoteException e) {
                    CKLogger.e("SYC_DownloadUploadListener", "", e);
                }
            }

            CKLogger.i(TAG, "onProgressUpdate " + transferFileInfo.toJSONObject().toString());
        }

        @Override
        public void onStateChanged(BaseTask task) {
            // Only a task reaching DONE triggers stage processing, but every state change still
            // notifies the session listener on the main thread.
            if (BaseTask.TaskState.STATE_DONE == task.getCurrentState()) {
                CKLogger.i(TAG, "task:" + ((TransferBaseTask) task).getTransferFileInfo().getName());
                dispatchTaskChange(task);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sessionListener.onSessionStatusChanged();
                }
            });
        }

        @Override
        public void onRunningStepChanged(final BaseTask task) {
            // A step change, such as entering WAIT_FOR_ANY_NETWORK, refreshes both the progress
            // and the sets of tasks waiting for a network.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStageProgressH();
                    updateWaitingTasksH(task);
                }
            });
        }
    }

    /**
     * Events are equal when their names are equal, so the pending set holds at most one event per
     * name; two setNewJobAdded calls made before RUNNING leave a single "tryLoadNewJobH" event.
     */
    public abstract class TransferEvent implements Event {
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TransferEvent)) {
                return false;
            }
            return getEventName().equals(((TransferEvent) obj).getEventName());
        }

        @Override
        public int hashCode() {
            return getEventName().hashCode();
        }

        protected abstract String getEventName();

        @Override
        public String toString() {
            return getEventName();
        }

        /**
         * Returns true once handled; false keeps the event pending, to be retried after the next
         * task state change.
         */
        protected abstract boolean tryProcess();
    }

    /**
     * Marker subtype used by setNewJobAdded to tag requests for loading new jobs.
     */
    public abstract class NewTransferTaskEvent extends TransferEvent {
    }

    private final SessionListener sessionListener;
    private Handler mainHandler;
    /**
     * Per-package record that clearFailTask drops once reportPkgResult has reported the package.
     */
    protected Map<String, List<String>> failTasks = new HashMap<>();
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Volatile because it is written on the worker (and in onStart) and read from other threads
     * through getCurrentStage and enqueueEvent.
     */
    private volatile Stage stage;

    /**
     * Once true, advanceStage stops loading jobs and only waits for the existing tasks to finish.
     */
    private boolean cancelled;

    /**
     * Live tasks keyed by transfer info key. Entries are removed in advanceStage once DONE, and
     * the map becomes null after releaseResources.
     */
    private Map<String, TransferBaseTask> tasksByKey;
    /**
     * Keys of live tasks per package. A list can become empty and still stay in the map, which
     * pkgHasRunningTask treats as no running task.
     */
    private Map<String, List<String>> tasksByPkg;

    /**
     * Keys of cancel-marked tasks whose job turned ONGOING again; when such a task comes back
     * cancelled, handleTaskResult resubmits it with its saved progress.
     */
    private Set<String> cancelingKeys;

    /**
     * Tasks in WAIT_FOR_ANY_NETWORK and, below, in WAIT_FOR_PROPER_NETWORK; updateWaitingTasksH
     * keeps each task in at most one of the two sets.
     */
    private FlagSet<BaseTask> anyNetworkTasks;
    private FlagSet<BaseTask> properNetworkTasks;

    /**
     * Base context built with an any-network Network; submitTask copies it, giving each task its
     * own ConnectionAwareNetwork.
     */
    private RunOnNetworkTask.NetworkTaskContext networkTaskContext;

    private ThreadPoolExecutor executor;

    /**
     * Cap on live tasks before tryLoadNewJobsH stops fetching, also used as the fetch limit.
     */
    private final int maxTasks = 10;

    /**
     * Replaced wholesale by processPendingEventsH, so references to the old set go stale.
     */
    private Set<TransferEvent> pendingTransferEvents;

    private ISessionJobManager jobManager;

    public TransferSession(SessionParams params, SessionListener listener) {
        super(params, listener);
        providers = new HashMap<>();
        sessionListener = listener;
    }

    /**
     * Runs on the worker from startSessionH, after workerHandler exists, because the network
     * context captures it. The pool has 20 fixed threads and an unbounded queue, and it lets idle
     * core threads exit after 60 seconds.
     */
    private void initResources(boolean cancelled) {
        networkTaskContext = new RunOnNetworkTask.NetworkTaskContext(
                requireContext(), requireTransferParams().getAccount(), workerHandler,
                Network.forAllowAnyNetwork(requireContext()));
        tasksByKey = new HashMap<>();
        tasksByPkg = new HashMap<>();
        cancelingKeys = new HashSet<>();
        anyNetworkTasks = new FlagSet<>();
        properNetworkTasks = new FlagSet<>();
        jobManager = SessionJobManager.getSessionJobManagerProxy(getTransferType());
        executor = new ThreadPoolExecutor(20, 20, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);

        this.cancelled = cancelled;
    }

    /**
     * Called by finishSessionH before releaseResources nulls tasksByKey.
     */
    private void removeTaskListeners() {
        TaskUtils.removeStatusChangeListenerFromTasks(tasksByKey.values());
    }

    /**
     * shutdown lets submitted tasks finish but rejects new submissions. The nulled maps are why
     * pkgHasRunningTask and cancelAllPkgTask check for null.
     */
    private void releaseResources() {
        executor.shutdown();
        tasksByKey = null;
        tasksByPkg = null;
        anyNetworkTasks = null;
        properNetworkTasks = null;
    }

    private boolean hasUnfinishedTasks() {
        return !TaskUtils.isTasksDone(tasksByKey.values());
    }

    /**
     * Runs on the worker: the subclass computes progress from the live tasks, then the listener is
     * told on the main thread.
     */
    private void updateStageProgressH() {
        onProgressUpdated(tasksByKey.values());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStageProgressChanged();
            }
        });
    }

    private TransferParams requireTransferParams() {
        return (TransferParams) getParams();
    }

    /**
     * dispatchTaskChange(null) posts the first stage pass. Normally it moves INIT to RUNNING and
     * loads the first jobs. A session started cancelled finishes as soon as hasUnfinishedTasks
     * reports false.
     */
    private void startSessionH(boolean cancelled) {
        onSessionStarting();

        initResources(cancelled);
        dispatchTaskChange(null);
    }


    /**
     * Pushes any changed freeNetworkOnly flag from the stored job info into the task's
     * ConnectionAwareNetwork and wakes the task's network wait. Info for a key that is not in
     * tasksByKey is treated as an illegal state.
     */
    private void applyNetworkChanges() {
        List<String> keys = new ArrayList<>(tasksByKey.keySet());
        List<SessionJobInfo> infos = jobManager.getJobInfosByKeys(keys);
        for (SessionJobInfo info : infos) {
            TransferBaseTask task = tasksByKey.get(info.transferInfo.getKey());
            if (task == null) {
                throw new IllegalStateException("illegal job info: " + info.toString());
            }
            Network network = task.getNetwork();
            if (network instanceof ConnectionAwareNetwork) {
                ConnectionAwareNetwork cnetwork = (ConnectionAwareNetwork) network;
                boolean newFreeNetworkOnly = info.freeNetworkOnly;
                if (newFreeNetworkOnly != cnetwork.isFreeNetworkOnly()) {
                    CKLogger.i(TAG, "task " + task.getTaskName() + " freeNetworkOnly change to " + newFreeNetworkOnly);
                    cnetwork.setFreeNetworkOnly(newFreeNetworkOnly);
                    task.notifyWaitNetworkChanged();
                }
            }
        }
    }

    /**
     * Worker-thread entry for every task change. The stage is advanced first; listener
     * notifications follow only if the stage actually changed.
     */
    private void handleTaskStateChangeH(BaseTask task) {
        Stage originalStage = stage;
        List<Runnable> initPendingMainWorks = new ArrayList<>();

        advanceStage(task, initPendingMainWorks);
        Stage finalStage = stage;
        // On FINISH, releaseResources has already nulled the maps, so nothing past this point may
        // run.
        if (TransferStage.FINISH == finalStage) {
            return;
        }
        for (Runnable run : initPendingMainWorks) {
            run.run();
        }

        // Events queued while the stage was INIT get processed here once the first pass has
        // switched the stage to RUNNING.
        processPendingEventsH();
        if (originalStage == finalStage) {
            return;
        }
        CKLogger.i(TAG, "change from " + originalStage + " to " + finalStage);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStageProgressChanged();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStatusChanged();
            }
        });
    }

    /**
     * Moves the session forward after a task change; a cancelled session
     * finishes as soon as all of its tasks are done.
     */
    private void advanceStage(BaseTask task, List<Runnable> initPendingMainWorks) {
        if (cancelled) {
            if (!hasUnfinishedTasks()) {
                stage = TransferStage.FINISH;
                finishSessionH();
            }
            return;
        }

        // The first pass, posted by startSessionH with a null task, moves INIT to RUNNING and
        // loads the first batch of jobs.
        if (TransferStage.INIT == stage) {
            stage = TransferStage.RUNNING;

            tryLoadNewJobsH();
            return;
        }
        if (TransferStage.RUNNING == stage) {
            // Done tasks are collected first and removed afterwards, so tasksByKey is not changed
            // while its values are being iterated.
            List<TransferBaseTask> doneTasks = new ArrayList<>();
            for (TransferBaseTask tmpTask : tasksByKey.values()) {
                if (BaseTask.TaskState.STATE_DONE == tmpTask.getCurrentState()) {
                    doneTasks.add(tmpTask);
                }
            }

            // Removal comes before handleTaskResult, so a resubmitted cancelled task puts a fresh
            // entry under the same key instead of being removed afterwards, and tryLoadNewJobsH
            // counts only live tasks.
            for (TransferBaseTask tmpTask : doneTasks) {
                String taskKey = tmpTask.getTransferFileInfo().getKey();
                tasksByKey.remove(taskKey);
                String pkgKey = tmpTask.getTransferFileInfo().getPkg();
                if (tasksByPkg.containsKey(pkgKey)) {
                    List<String> keys = tasksByPkg.get(pkgKey);
                    if (keys != null) {
                        keys.remove(taskKey);
                    }
                }
            }

            for (TransferBaseTask tmpTask : doneTasks) {
                handleTaskResult(tmpTask);
            }
            tryLoadNewJobsH();

            // The session finishes only if nothing is left even after trying to load new jobs.
            if (tasksByKey.isEmpty()) {
                stage = TransferStage.FINISH;
                finishSessionH();
            }

            return;
        }
        // A pass that arrives in FINISH is ignored; any other stage is illegal.
        if (TransferStage.FINISH != stage) {
            throw new IllegalStateException("should not reach here");
        }
    }

    // Tracks tasks waiting for a network and reports when the overall waiting state flips.
    private void updateWaitingTasksH(BaseTask task) {
        // The second value holds the old state: true when no task was waiting on any network.
        boolean anyNetworkEmpty = anyNetworkTasks.isEmpty();
        boolean noneWaiting = anyNetworkEmpty && properNetworkTasks.isEmpty();

        boolean anyChanged = false;
        boolean properChanged = false;

        // Entering one waiting step removes the task from the other set, and any other step
        // removes it from both.
        if (RunOnNetworkTask.NetworkTaskStep.WAIT_FOR_ANY_NETWORK == task.getCurrentStep()) {
            anyChanged = anyNetworkTasks.add(task);
            properChanged = properNetworkTasks.remove(task);
        } else if (RunOnNetworkTask.NetworkTaskStep.WAIT_FOR_PROPER_NETWORK == task.getCurrentStep()) {
            anyChanged = anyNetworkTasks.remove(task);
            properChanged = properNetworkTasks.add(task);
        } else {
            anyChanged = anyNetworkTasks.remove(task);
            properChanged = properNetworkTasks.remove(task);
        }
        // The subclass hears about set changes only when membership actually changed.
        if (anyChanged || properChanged) {
            onTaskSetChanged();
        }

        boolean oldWaitingState = noneWaiting;
        boolean newWaitingState = anyNetworkTasks.isEmpty() && properNetworkTasks.isEmpty();

        // Example: with both sets empty, a task entering WAIT_FOR_PROPER_NETWORK flips the state
        // from true to false, which reports waiting=true; when the task leaves, waiting=false is
        // reported.
        if (newWaitingState != oldWaitingState) {
            onWaitingStateChanged(!newWaitingState);
        }
    }


    /**
     * Posts a package report for each remaining task, one per task, so a package can be posted
     * more than once. The worker looper is quit before the final result is posted, so work posted
     * to the worker after this point does not run.
     */
    private void finishSessionH() {
        CKLogger.i(TAG, "finish session");

        for (TransferBaseTask transferBaseTask : tasksByKey.values()) {
            postPkgResult(transferBaseTask.getTransferFileInfo().getPkg());
        }

        onSessionFinishing();
        removeTaskListeners();
        releaseResources();
        workerThread.quit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishWithResult(TransferResultInner.buildSuccessResult());
            }
        });
    }

    /**
     * Each task gets its own network object carrying its freeNetworkOnly flag. The task is
     * registered in both maps before it goes to the executor, so callbacks can find it.
     */
    private void submitTask(TransferFileBaseInfo transferInfo,
                            long progress, boolean freeNetworkOnly) {
        RunOnNetworkTask.NetworkTaskContext tcx = new RunOnNetworkTask.NetworkTaskContext(
                networkTaskContext,
                new ConnectionAwareNetwork(requireContext(), freeNetworkOnly));
        TransferBaseTask transferTask = createTransferTask(tcx, transferInfo, progress);

        SessionTaskListener stl = new SessionTaskListener();
        transferTask.setStatusListener(stl);
        transferTask.setProgressChangeListener(stl);

        tasksByKey.put(transferInfo.getKey(), transferTask);
        String pkg = transferInfo.getPkg();
        List<String> keys = tasksByPkg.get(pkg);
        if (keys == null) {
            keys = new ArrayList<>();
            tasksByPkg.put(pkg, keys);
        }
        keys.add(transferInfo.getKey());

        CKLogger.i("TransferSession", "addTaskH and submit " + transferInfo + "transferTask " + transferTask);
        // submit task
        executor.submit(transferTask);

        onTaskAdded(transferTask);
    }

    /**
     * Free-network-only tasks are counted, and the loop checks whether all of them sit in
     * WAIT_FOR_PROPER_NETWORK; with no such tasks the flag stays true, but the count check below
     * excludes that case.
     */
    private void tryLoadNewJobsH() {
        CKLogger.i(TAG, "tryLoadNewJobH");
        boolean allFreeNetworkTasksWaitingForProperNetwork = true;
        int taskCountWithFreeNetworkOnly = 0;
        for (TransferBaseTask t : tasksByKey.values()) {
            Network network = t.getNetwork();
            if (network instanceof ConnectionAwareNetwork) {
                if (((ConnectionAwareNetwork) network).isFreeNetworkOnly()) {
                    allFreeNetworkTasksWaitingForProperNetwork = allFreeNetworkTasksWaitingForProperNetwork && RunOnNetworkTask.NetworkTaskStep.WAIT_FOR_PROPER_NETWORK == t.getCurrentStep();
                    ++taskCountWithFreeNetworkOnly;
                }
            }
        }
        boolean anyNetworkAvailable = NetworkManager.get().isAnyNetworkAvailable();
        CKLogger.i(TAG, "tryLoadNewJobH "
                + ",anyNetworkAvailable " + anyNetworkAvailable
                + ",allFreeNetworkOnlyTaskWaiting " + allFreeNetworkTasksWaitingForProperNetwork
                + ",taskCountWithFreeNetworkOnly " + taskCountWithFreeNetworkOnly);

        int runningTask = tasksByKey.size();
        List<SessionJobInfo> jobInfos;
        // Example: 10 live tasks, 4 of them free-only and all waiting for a proper network, with
        // some network available, gives 6 below the cap of 10, so up to 10 jobs allowed on any
        // network are fetched. Otherwise, 10 live tasks returns without fetching.
        if (anyNetworkAvailable && taskCountWithFreeNetworkOnly != 0 && allFreeNetworkTasksWaitingForProperNetwork) {
            int nonfreeTask = Math.max(runningTask - taskCountWithFreeNetworkOnly, 0);
            if (nonfreeTask >= maxTasks) {
                return;
            }
            jobInfos = jobManager.getOngoingJobInfosWithAnyNetworkOrderByAddTime(maxTasks);
        } else {
            if (runningTask >= maxTasks) {
                return;
            }
            jobInfos = jobManager.getOngoingJobInfosOrderByAddTime(maxTasks);
        }
        // Jobs already live are skipped unless their task carries a cancel mark, in which case a
        // new task replaces it.
        for (SessionJobInfo jinfo : jobInfos) {
            TransferBaseTask tsk = tasksByKey.get(jinfo.transferInfo.getKey());
            if (tsk == null || tsk.hasCancelMark()) {
                submitTask(jinfo.transferInfo, jinfo.progress, jinfo.freeNetworkOnly);
            } else {
                CKLogger.i(TAG, "job " + jinfo.transferInfo + " already exists");
            }
        }
    }

    /**
     * A null stop info means success and is stamped with the current time. A cancellation is
     * resubmitted, with its progress and free-network flag, only if its key is in cancelingKeys;
     * otherwise nothing is recorded for it. Any other stop is mapped to an ErrInfo and marked
     * failed. startNextTask can then block the worker for up to five seconds.
     */
    private void handleTaskResult(TransferBaseTask transferTask) {
        TransferFileBaseInfo transferInfo = transferTask.getTransferFileInfo();
        BaseTask.StopInfo stopInfo = transferTask.getStopInfo();
        if (stopInfo == null) {
            CKLogger.i(TAG, "transferFileInfo:" + transferInfo);
            transferInfo.setTime(System.currentTimeMillis());
            jobManager.changeToSuccess(transferInfo);
        } else if (stopInfo.isCancelled()) {
            if (cancelingKeys.contains(transferInfo.getKey())) {
                cancelingKeys.remove(transferInfo.getKey());
                submitTask(transferInfo,
                        transferTask.getTaskProgressInfo().progress,
                        TaskUtils.isTransferTaskFreeNetworkOnly(transferTask));
            }
        } else {
            ErrInfo errInfo = CheckErrUtils.getErrInfo(transferTask.getStopInfo().error);
            CKLogger.i(TAG, "transferFileInfo:" + transferInfo + " errCode:" + (errInfo == null ? null : errInfo.errCode));
            transferInfo.setErrInfo(errInfo);
            jobManager.changeToFail(transferInfo);
        }

        startNextTask(transferInfo);

        onTaskCompleted(transferTask);
    }

    // Queues the package's pending file operations and waits briefly for them to be accepted.
    private void startNextTask(TransferFileBaseInfo info){
        CKPkgInfo ckPkgInfo;
        ckPkgInfo = SchedulingManager.INSTANCE.getPkgInfoByPkgName(info.getPkg());
        CountDownLatch latch = new CountDownLatch(1);
        boolean hasMoreDownloadOrUploadTask = false;
        if(ckPkgInfo != null){
            CKLogger.i(TAG, "startNextTask pkg:" + ckPkgInfo.getPkg());
            for (String zone : ckPkgInfo.getCkFileInfo().getZones()) {
                // Only the part of the zone before the "#CK#" separator is used; for example,
                // "photos#CK#a" becomes "photos".
                zone = zone.split("#CK#")[0];
                List<FileOperation> fileOperationDownloadType = getProviderCaller(ckPkgInfo.getPkg()).getFileOperationDownloadType(zone);
                List<FileOperation> fileOperationUploadType = getProviderCaller(ckPkgInfo.getPkg()).getFileOperationUploadType(zone);
                CKLogger.i(TAG, "startNextTask fileOperationDownloadType:" + ckPkgInfo.getPkg() + fileOperationDownloadType);
                CKLogger.i(TAG, "startNextTask fileOperationUploadType:" + ckPkgInfo.getPkg() + fileOperationUploadType);

                // The stored list is keyed by package, not by zone, so with several zones it holds
                // the list from the latest zone that queued something.
                if(fileOperationDownloadType != null && !fileOperationDownloadType.isEmpty() && !fileOperationDownloadType.equals(lastDownloadOps.get(ckPkgInfo.getPkg()))){
                    lastDownloadOps.put(ckPkgInfo.getPkg(), fileOperationDownloadType);
                    hasMoreDownloadOrUploadTask = true;
                    for(FileOperation fileOperation : fileOperationDownloadType){
                        if(fileOperation.getParams() instanceof FileDownloadInfo){
                            FileDownloadInfo downloadInfo = (FileDownloadInfo)fileOperation.getParams();
                            // Adds are posted to the main thread while this worker thread waits on
                            // the latch below.
                            mainHandler.post(()->{
                                addDownloadTask(downloadInfo, latch);
                            });
                        }
                    }
                }
                if(fileOperationUploadType != null && !fileOperationUploadType.isEmpty() && !fileOperationUploadType.equals(lastUploadOps.get(ckPkgInfo.getPkg()))){
                    lastUploadOps.put(ckPkgInfo.getPkg(), fileOperationUploadType);
                    hasMoreDownloadOrUploadTask = true;
                    for(FileOperation fileOperation : fileOperationUploadType){
                        if(fileOperation.getParams() instanceof FileUploadInfo){
                            FileUploadInfo uploadInfo = (FileUploadInfo)fileOperation.getParams();
                            mainHandler.post(()->{
                                addUploadTask(uploadInfo, latch);
                            });
                        }
                    }
                }
            }
            CKLogger.i(TAG, ckPkgInfo.getPkg() + " hasMoreDownloadOrUploadTask:" + hasMoreDownloadOrUploadTask);
            // With nothing new to queue, the package result is reported now.
            if(!hasMoreDownloadOrUploadTask){
                postPkgResult(info.getPkg());
            }
        }
        if(hasMoreDownloadOrUploadTask){
            try {
                // The latch starts at one, so the wait ends at the first add callback or after
                // 5000 ms, whichever comes first.
                latch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                CKLogger.e(TAG, "", e);
            }
        }
    }

    private void postPkgResult(final String pkg) {
        mainHandler.post(()->{
            reportPkgResult(pkg);
        });
    }

    /**
     * Runs on the main thread. A package is reported only when neither the download nor the upload
     * session has running tasks for it. Any failed task in either session marks it FAIL and
     * forwards the stored reason when there is one. Otherwise it is marked SUCCESS with the reason
     * and code cleared, and the last sync time moves only if the database part is also SUCCESS.
     * Completion is reported in both cases, then the failed tasks are cleared.
     */
    private void reportPkgResult(final String pkg) {
        SchedulingManager.Status status;
        if ((DownloadSessionHelper.getDownloadSession() != null &&
                DownloadSessionHelper.getDownloadSession().pkgHasRunningTask(pkg))
                || (UploadSessionHelper.getUploadSession() != null && UploadSessionHelper.getUploadSession().pkgHasRunningTask(pkg))) {
            CKLogger.i(TAG, pkg + " pkgHasRunningTask: true");
            return;
        }

        SchedulingManager schedulingManager = SchedulingManager.INSTANCE;
        CKPkgInfo ckPkgInfo = schedulingManager.getPkgInfoByPkgName(pkg);
        if (ckPkgInfo == null) {
            return;
        }
        CKFileInfo ckInfo = ckPkgInfo.getCkFileInfo();
        if ((DownloadSessionHelper.getDownloadSession() != null &&
                DownloadSessionHelper.getDownloadSession().pkgHasFailTask(pkg))
                || (UploadSessionHelper.getUploadSession() != null && UploadSessionHelper.getUploadSession().pkgHasFailTask(pkg))) {
            status = SchedulingManager.Status.FAIL;
            ckInfo.setStatus(status);
            schedulingManager.updatePkgInfo(ckPkgInfo);
            String failReason = ckInfo.getFailReason();
            if (failReason != null) {
                getProviderCaller(pkg).reportFileSyncError(failReason, ckInfo.getFailCode());
            }
        } else {
            status = SchedulingManager.Status.SUCCESS;
            ckInfo.setStatus(status);
            if (ckPkgInfo.getCkDBInfo().getStatus() == status) {
                ckPkgInfo.setLastSyncTime(System.currentTimeMillis());
            }
            ckInfo.setFailReason(null);
            ckInfo.setFailCode(0);
            schedulingManager.updatePkgInfo(ckPkgInfo);
        }

        getProviderCaller(pkg).reportFileSyncComplete();

        if (DownloadSessionHelper.getDownloadSession() != null && DownloadSessionHelper.getDownloadSession().pkgHasFailTask(pkg)) {
            DownloadSessionHelper.getDownloadSession().clearFailTask(pkg);
        }

        if (UploadSessionHelper.getUploadSession() != null && UploadSessionHelper.getUploadSession().pkgHasFailTask(pkg)) {
            UploadSessionHelper.getUploadSession().clearFailTask(pkg);
        }
    }

    /**
     * Always goes through the DOWNLOAD helper, with the free-network setting read from config. The
     * latch counts down whether or not the add succeeded.
     */
    private void addDownloadTask(FileDownloadInfo downloadInfo, CountDownLatch latch) {
        SessionHelper.getInstance(TransferTaskItem.TransferType.DOWNLOAD).addTask(
                SchedulingManager.appContext,
                MiDriveAccountManager.getInstance().getAccount(),
                downloadInfo,
                SyncConfigHelper.getTransferWithFreeNetwork(SchedulingManager.appContext),
                new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask task, boolean success) {
                        CKLogger.i(TAG, "addTask onActionResult:" + downloadInfo.filePath);
                        latch.countDown();
                    }
                });
    }

    private void addUploadTask(FileUploadInfo uploadInfo, CountDownLatch latch) {
        SessionHelper.getInstance(TransferTaskItem.TransferType.UPLOAD).addTask(
                SchedulingManager.appContext,
                MiDriveAccountManager.getInstance().getAccount(),
                uploadInfo,
                SyncConfigHelper.getTransferWithFreeNetwork(SchedulingManager.appContext),
                new ActionResultCallback() {
                    @Override
                    public void onActionResult(AsyncTask task, boolean success) {
                        CKLogger.i(TAG, "addTask onActionResult:" + uploadInfo.filePath);
                        latch.countDown();
                    }
                });
    }

    /**
     * Funnels all stage handling onto the worker thread; task may be null for the first pass.
     */
    private void dispatchTaskChange(final BaseTask task) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                handleTaskStateChangeH(task);
            }
        });
    }

    /**
     * Events arriving after FINISH are dropped. If an equal-named event is already pending, the
     * set keeps the existing one.
     */
    private void enqueueEvent(final Event event) {
        if (TransferStage.FINISH == stage) {
            return;
        }
        pendingTransferEvents.add((TransferEvent) event);
        processPendingEventsH();
    }

    /**
     * Successful events are dropped by rebuilding the set from the failures instead of removing
     * entries while iterating.
     */
    private void processPendingEventsH() {
        Set<TransferEvent> remainEvents = new HashSet<>();
        for (TransferEvent transferEvent : pendingTransferEvents) {
            CKLogger.i(TAG, "process " + transferEvent);
            if (!transferEvent.tryProcess()) {
                remainEvents.add(transferEvent);
            }
        }
        pendingTransferEvents = remainEvents;
    }

    /**
     * Subclass hooks, all called on the worker thread; onTaskAdded comes after the task has been
     * submitted to the executor.
     */
    protected abstract TransferBaseTask createTransferTask(RunOnNetworkTask.NetworkTaskContext transferContext,
                                                           TransferFileBaseInfo transferFileBaseInfo, long progress);

    protected abstract void onProgressUpdated(Collection<TransferBaseTask> values);

    protected abstract void onSessionStarting();

    protected abstract void onTaskCompleted(TransferBaseTask transferBaseTask);

    protected abstract void onTaskSetChanged();

    protected abstract void onSessionFinishing();

    protected abstract void onWaitingStateChanged(boolean waiting);

    protected abstract void onTaskAdded(TransferBaseTask transferTask);

    protected abstract TransferTaskItem.TransferType getTransferType();

    /**
     * Synchronized on the map. It is called from the worker thread and, through reportPkgResult,
     * from the main thread.
     */
    protected ProviderCaller getProviderCaller(String packageName) {
        synchronized (providers) {
            if (providers.get(packageName) == null) {
                providers.put(packageName, new ProviderCaller(requireContext(), packageName));
            }
            return providers.get(packageName);
        }
    }

    /**
     * Null until onStart has run.
     */
    protected Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * Reads the maps on the caller's thread without posting to the worker. It does nothing before
     * the start or after the finish, when tasksByPkg is null.
     */
    public void cancelAllPkgTask(String pkg) {
        if (tasksByPkg != null) {
            List<String> keys = tasksByPkg.get(pkg);
            if (keys != null) {
                for (String key : keys) {
                    TransferBaseTask task = tasksByKey.get(key);
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
        }
    }

    public void clearFailTask(String pkg) {
        failTasks.remove(pkg);
    }

    /**
     * Wraps the set current at call time; after processPendingEventsH swaps the field, the view
     * shows the old set.
     */
    public Set<TransferEvent> getPendingEvent() {
        return Collections.unmodifiableSet(pendingTransferEvents);
    }

    public TransferParams getTransferParams() {
        return requireTransferParams();
    }

    @Override
    protected void onCancel() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelSessionH();
            }
        });
    }

    /**
     * Ignored once finished. After this, advanceStage only waits for the cancelled tasks to
     * finish, and their DONE callbacks drive the finish.
     */
    private void cancelSessionH() {
        if (TransferStage.FINISH == stage) {
            return;
        }

        cancelled = true;
        TaskUtils.cancelTasks(tasksByKey.values());
    }

    @Override
    protected void handleEvent(final Event event) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                enqueueEvent(event);
            }
        });
    }

    /**
     * The main handler, stage and pending events are set before the worker starts, so the posted
     * startSessionH sees them. Every pending event must be a TransferEvent, or the cast throws.
     */
    @Override
    protected void onStart(final boolean cancelAnyway, Set<Event> pendingEvents) {
        CKLogger.i(TAG, "file onExecute with session: ");

        mainHandler = new Handler(Looper.getMainLooper());

        stage = TransferStage.INIT;
        pendingTransferEvents = new HashSet<>();
        for (Event ev : pendingEvents) {
            pendingTransferEvents.add((TransferEvent) ev);
        }

        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                startSessionH(cancelAnyway);
            }
        });
    }

    @Override
    protected Stage getCurrentStage() {
        return stage;
    }

    /**
     * Called from reportPkgResult on the main thread. It returns true only when the package has at
     * least one live key.
     */
    public boolean pkgHasRunningTask(String pkg) {
        if (tasksByPkg != null) {
            Collection<String> keys = tasksByPkg.get(pkg);
            if (keys != null && !keys.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handled only in RUNNING: job status changes are applied first, then network requirement
     * changes.
     */
    public void setJobStatusChanged() {
        dispatchEvent(new TransferEvent() {
            @Override
            protected String getEventName() {
                return "performJobStatusChangedH";
            }

            @Override
            protected boolean tryProcess() {
                if (TransferStage.RUNNING != stage) {
                    return false;
                }
                applyJobStatusChanges();
                applyNetworkChanges();
                return true;
            }
        });
    }

    /**
     * ONGOING with a cancel mark records the key so handleTaskResult resubmits the task; PAUSE and
     * REMOVE cancel the task; any other status, including a finished one, is an illegal state. The
     * subclass is then told the task set changed.
     */
    private void applyJobStatusChanges() {
        List<String> keys = new ArrayList<>(tasksByKey.keySet());
        List<SessionJobInfo> infos = jobManager.getJobInfosByKeys(keys);
        for (SessionJobInfo info : infos) {
            TransferBaseTask task = tasksByKey.get(info.transferInfo.getKey());
            if (task == null) {
                throw new IllegalStateException("illegal job info: " + info.toString());
            }
            switch (info.status) {
                case ONGOING:
                    if (task.hasCancelMark()) {
                        cancelingKeys.add(task.getTransferFileInfo().getKey());
                    }
                    break;
                case PAUSE:
                case REMOVE:
                    task.cancel();
                    break;
                default:
                    throw new IllegalStateException("unknown status or already finished. ");
            }
        }
        onTaskSetChanged();
    }

    /**
     * Handled only in RUNNING: paused or removed jobs are cancelled first, then new jobs are
     * loaded and progress is refreshed.
     */
    public void setNewJobAdded() {
        dispatchEvent(new NewTransferTaskEvent() {
            @Override
            protected String getEventName() {
                return "tryLoadNewJobH";
            }

            @Override
            protected boolean tryProcess() {
                if (TransferStage.RUNNING != stage) {
                    return false;
                }
                applyJobStatusChanges();
                tryLoadNewJobsH();
                updateStageProgressH();
                return true;
            }
        });
    }

    /**
     * Handled only in RUNNING: re-reads each live job's freeNetworkOnly flag through
     * applyNetworkChanges.
     */
    public void setRequiredNetworkChanged() {
        dispatchEvent(new TransferEvent() {
            @Override
            protected String getEventName() {
                return "setRequiredNetworkChanged";
            }

            @Override
            protected boolean tryProcess() {
                if (TransferStage.RUNNING != stage) {
                    return false;
                }

                applyNetworkChanges();
                return true;
            }
        });
    }
}
