/*
 * Runs a file sync session as a three-stage machine (INIT, RUNNING, FINISH) on a private worker
 * HandlerThread. onStart creates the worker and posts initialization, which builds the per-session
 * executor and state and then does a first dispatch that moves INIT to RUNNING. Keyed SyncEvents
 * wait in a set and are retried after each dispatch until their execute returns true; the event
 * from addFileSyncTask creates a FileSyncTask and submits it to a fixed-size pool. A task reaching
 * STATE_DONE moves from tasks to doneTasks and triggers another dispatch. Once tasks is empty (or,
 * when cancelled, no work remains), the session builds its result, tears down the executor and
 * worker, and reports on the main thread.
 */
package com.xiaomi.cloudkit.filesync.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.filesync.helper.SyncConfigHelper;
import com.xiaomi.cloudkit.filesync.notification.ServiceNotificationHelper;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.protocol.CheckResponse;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.session.params.SessionParams;
import com.xiaomi.cloudkit.filesync.session.params.SyncSessionParams;
import com.xiaomi.cloudkit.filesync.stat.SyncSessionResultStat;
import com.xiaomi.cloudkit.filesync.task.BaseTask;
import com.xiaomi.cloudkit.filesync.task.FileSyncTask;
import com.xiaomi.cloudkit.filesync.task.RunOnNetworkTask;
import com.xiaomi.cloudkit.filesync.utils.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import transfer.TransferException;

public class FileSyncSession extends BaseSession {
    private final SessionListener listener;

    private HandlerThread handlerThread;
    private Handler workHandler;
    private Handler mainHandler;
    /**
     * Volatile so that reads through getCurrentStage from any thread see the latest stage written
     * by onStart or the worker.
     */
    private volatile Stage stage;

    private RunOnNetworkTask.NetworkTaskContext networkContext;
    private ThreadPoolExecutor executor;

    /**
     * Tasks that were submitted and have not yet reached STATE_DONE or been removed by cancelTask;
     * RUNNING finishes the session when this becomes empty.
     */
    private List tasks;
    private Map taskMap;
    /**
     * Tasks that reached STATE_DONE while still in tasks, in completion order; the first stop info
     * found here decides between failure and success.
     */
    private List doneTasks;

    /**
     * Events still waiting to execute; because SyncEvent equality is by key, at most one event per
     * key is held.
     */
    private Set pendingSyncEvents;
    /**
     * Once true, advanceStage no longer advances stages and only waits for hasPendingWork to turn
     * false before finishing.
     */
    private boolean cancelled;

    /**
     * Used as both the core and the maximum size of the executor, so up to five tasks run at once
     * and the rest wait in the unbounded queue.
     */
    private int maxThreads = 5;

    private SyncSessionResultStat statResult;

    public FileSyncSession(SessionParams params, SessionListener listener) {
        super(params, listener);
        this.listener = listener;
    }

    private boolean hasFatalError(BaseTask.StopInfo stopInfo) {
        Throwable err = stopInfo.error;
        if (err != null) {
            err.getCause();
        }
        return false;
    }

    /**
     * ThreadPoolExecutor.shutdown still runs already-queued tasks but rejects new submissions.
     * removeTaskListeners must run before this method because it reads taskMap, which is nulled
     * here.
     */
    private void cleanupSession() {
        executor.shutdown();
        taskMap = null;
        tasks = null;
    }

    private SyncSessionParams castSyncParams() {
        return (SyncSessionParams) getParams();
    }

    /**
     * Cancellation wins over any task error. Otherwise the first stop info among doneTasks gives a
     * failure, and having none gives success. Example: two done tasks, the second with a stop
     * info, still yields a failure.
     */
    private Result buildResult() {
        Result result;
        if (cancelled) {
            result = SyncResultInner.buildCancelResult(false);
        } else {
            BaseTask.StopInfo stopInfo = TaskUtils.getFirstStopInfo(doneTasks);
            if (stopInfo != null) {
                boolean fatal = hasFatalError(stopInfo);
                result = SyncResultInner.buildFailureResult(toFailedReason(stopInfo), fatal);
            } else {
                result = SyncResultInner.buildSuccessResult();
                // Success clears the require-network flag that toFailedReason sets when a
                // network-unavailable error ends the session.
                SyncConfigHelper.setRequireNetworkForSync(requireContext(), false);
            }
        }
        return result;
    }

    /**
     * Maps the task's root error to a session failure reason; any error not matched below returns
     * null, so the failure result carries no reason.
     */
    private Result.FailedReason toFailedReason(BaseTask.StopInfo stopInfo) {
        Throwable throwable = TaskUtils.getErrorCause(stopInfo);
        // A TransferException is unwrapped one level so that the network or server error it wraps
        // decides the reason.
        if (throwable instanceof TransferException) {
            if (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }
        }
        if (throwable instanceof Network.NetworkNotAvailableException) {
            SyncConfigHelper.setRequireNetworkForSync(requireContext(), true);
            return FailedReason.NETWORK_NOT_AVAILABLE;
        } else if (throwable instanceof OperationFailedException) {
            int code = ((OperationFailedException) throwable).code;
            if (code == CheckResponse.ERROR_MI_DRIVE_PRIVACY_REVOKED || code == CheckResponse.ERROR_NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS) {
                return FailedReason.MI_DRIVE_UNAVAILABLE;
            }
        }
        return null;
    }

    /**
     * Runs on the worker thread before the first dispatch, so every structure used by events and
     * dispatch exists before any of them runs.
     */
    private void initSession(boolean cancled) {
        networkContext = new RunOnNetworkTask.NetworkTaskContext(
                requireContext(),
                castSyncParams().getAccount(),
                workHandler,
                Network.forAllowAnyNetwork(requireContext()));
        taskMap = new HashMap();
        tasks = new ArrayList();
        // Synchronized because tasks are appended from task status callbacks while finish-time
        // code reads the list.
        doneTasks = Collections.synchronizedList(new ArrayList());
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // Lets idle pool threads exit after 60 seconds even though core size equals max size.
        executor.allowCoreThreadTimeOut(true);
        statResult = SyncSessionResultStat.getInstance();
        statResult.recordSyncSessionStart();
        this.cancelled = cancled;
    }

    /**
     * True while any task is still tracked in tasks or taskMap.
     */
    private boolean hasPendingWork() {
        return !tasks.isEmpty() || !taskMap.isEmpty();
    }

    private void notifyStageProgressChanged() {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onSessionStageProgressChanged();
            }
        });
    }

    /**
     * Ignored after FINISH. Otherwise it marks the session cancelled and cancels the tasks in
     * tasks. The session then finishes on a later dispatch once no work remains.
     */
    private void cancelSession() {
        if (SyncStage.FINISH == stage) {
            return;
        }
        cancelled = true;
        // Cancels a copy so that tasks can change while the cancels run without disturbing the
        // iteration.
        TaskUtils.cancelTasks(new ArrayList(tasks));
    }

    /**
     * The null task makes the first dispatch purely a stage step: INIT becomes RUNNING and then
     * the events queued by onStart are executed.
     */
    private void initAndStart(boolean cancled) {
        initSession(cancled);
        postTaskDone(null);
    }

    /**
     * Order matters: the result and stats read doneTasks before cleanup, listeners are detached
     * while taskMap still exists, and the worker quits before the result is delivered on the main
     * thread.
     */
    private void finishSession() {
        CKLogger.i("FileSyncSession", "finish session");
        final Result result = buildResult();
        ServiceNotificationHelper.getInstance().updateServiceFinish(requireContext(), getClass().getName(), null);

        removeTaskListeners();
        recordSessionStat();

        cleanupSession();
        // After quit, runnables posted to workHandler are not run, so later cancel or event posts
        // have no effect.
        handlerThread.quit();

        mainHandler.post(new Runnable() {
            public void run() {
                finishWithResult(result);
            }
        });
    }

    /**
     * The runnables list is where stage handlers can queue work to run after the stage is updated.
     * A session with no added tasks does not finish on its first dispatch: INIT returns right
     * after becoming RUNNING, and only a later dispatch (a task done or syncAfter) sees the empty
     * tasks and finishes.
     */
    private void advanceStage(BaseTask task, List runnables) {
        if (cancelled) {
            if (!hasPendingWork()) {
                stage = SyncStage.FINISH;
                finishSession();
            }
            return;
        }

        if (SyncStage.INIT == stage) {
            stage = SyncStage.RUNNING;
            startSyncTask();
            return;
        }

        if (SyncStage.RUNNING == stage) {
            // An empty tasks list finishes the session even if taskMap still holds entries.
            if (tasks.isEmpty()) {
                stage = SyncStage.FINISH;
                finishSession();
                return;
            }

            if (!hasPendingWork()) {
                stage = SyncStage.FINISH;
                finishSession();
            }

        } else if (SyncStage.FINISH == stage) {
            // do nothing
        } else {
            throw new IllegalStateException("should not reach here");
        }
    }

    /**
     * Events arriving after FINISH are dropped; otherwise the new event and all earlier pending
     * ones are tried at once.
     */
    private void enqueueEvent(Event event) {
        if (SyncStage.FINISH == stage) {
            return;
        }
        // If an event with the same key is already pending, HashSet.add keeps the existing one and
        // this one is discarded.
        pendingSyncEvents.add((SyncEvent) event);
        filterPendingEvents();
    }

    /**
     * Routes every dispatch through the worker thread, so stage changes, event execution and
     * finishing never run at the same time.
     */
    private void postTaskDone(final BaseTask task) {
        workHandler.post(new Runnable() {
            public void run() {
                dispatchTaskChange(task);
            }
        });
    }

    // Runs every pending event and keeps only those that could not be executed yet
    private void filterPendingEvents() {
        Set removes = new HashSet();
        for (SyncEvent event : (Set<SyncEvent>) pendingSyncEvents) {
            CKLogger.i("FileSyncSession", "process " + event);
            boolean b = event.execute();
            if (!b) {
                removes.add(event);
            }
        }
        // The set is replaced rather than edited during iteration, which also gives any
        // getPendingEvent view taken earlier the old set.
        pendingSyncEvents = removes;
    }

    /**
     * Uses the same first stop info as buildResult, so the recorded event agrees with the reported
     * result.
     */
    private void recordSessionStat() {
        BaseTask.StopInfo stopInfo = TaskUtils.getFirstStopInfo(doneTasks);
        statResult.recordSyncSessionEnd();
        statResult.recordEventByStopInfoAndRelease(stopInfo);
    }

    private void removeTaskListeners() {
        TaskUtils.removeStatusChangeListenerFromTasks(taskMap.values());
    }

    private void startSyncTask() {
        CKLogger.i("FileSyncSession", "startSyncTaskH");
    }

    /**
     * Runs on the worker. After FINISH it returns at once, so no queued runnables or events run
     * and the listener only hears of the end through finishWithResult.
     */
    private void dispatchTaskChange(BaseTask task) {
        final BaseSession.Stage old = this.stage;
        final List callbacks = new ArrayList();
        advanceStage(task, callbacks);
        final BaseSession.Stage current = this.stage;
        if (SyncStage.FINISH == current) {
            return;
        }

        for (Runnable runnable : (List<Runnable>) callbacks) {
            runnable.run();
        }
        // Retried after every dispatch because a stage change can let deferred events run, as with
        // syncAfter waiting for RUNNING.
        filterPendingEvents();

        // The listener is told only when the stage actually changed, e.g. on the INIT to RUNNING
        // dispatch, not on a dispatch that stays in RUNNING.
        if (old == current) {
            return;
        }
        CKLogger.i("FileSyncSession", "change from " + old + " to " + current);

        mainHandler.post(new Runnable() {
            public void run() {
                listener.onSessionStageProgressChanged();
            }
        });
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onSessionStatusChanged();
            }
        });
    }

    /**
     * The event's execute always returns true, so the task is created and submitted on the first
     * try, even during INIT once initSession has run.
     */
    public void addFileSyncTask(final CKPkgInfo pkgInfo) {
        dispatchEvent(new SyncEvent() {
            @Override
            protected String getKey() {
                // Keyed by package, so two adds for the same package that are pending together
                // collapse into one task.
                return pkgInfo.getPkg();
            }

            @Override
            protected boolean execute() {
                BaseTask task = new FileSyncTask(networkContext, pkgInfo);
                task.setStatusListener(new SessionTaskListener());
                CKLogger.i("FileSyncSession", "addFileSyncTask pkgInfo:" + FileSyncTask.class.getName() + "@" + Integer.toHexString(System.identityHashCode(task)) + pkgInfo);
                tasks.add(task);
                executor.submit(task);
                return true;
            }
        });
    }

    /**
     * Runs on the caller's thread and does nothing before initialization while tasks is still
     * null.
     */
    public void cancelTask(String pkg) {
        if (tasks != null) {
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                FileSyncTask task = (FileSyncTask) iterator.next();
                if (TextUtils.equals(pkg, task.getPkg())) {
                    task.cancel();
                    // A removed task is gone from tasks, so its later STATE_DONE is not added to
                    // doneTasks and cannot make the session fail.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Wraps the set held at call time; because filterPendingEvents swaps in a new set, the view
     * does not show later changes.
     */
    public Set<SyncEvent> getPendingEvent() {
        return Collections.unmodifiableSet(pendingSyncEvents);
    }

    public SyncSessionParams getSyncParams() {
        return castSyncParams();
    }

    /**
     * Cancelling is posted to the worker so that it is ordered with dispatches instead of racing
     * them.
     */
    @Override
    protected void onCancel() {
        workHandler.post(new Runnable() {
            public void run() {
                cancelSession();
            }
        });
    }

    /**
     * Like onCancel, the event is queued on the worker so that it is always handled after
     * initAndStart.
     */
    @Override
    protected void handleEvent(final Event event) {
        workHandler.post(new Runnable() {
            public void run() {
                enqueueEvent(event);
            }
        });
    }

    /**
     * Must run first: it creates mainHandler, the pending set and the worker that every other
     * entry point posts to.
     */
    @Override
    protected void onStart(final boolean cancled, Set pendingEvents) {
        CKLogger.i("FileSyncSession", "file onExecute with session: ");

        mainHandler = new Handler(Looper.getMainLooper());
        stage = SyncStage.INIT;
        pendingSyncEvents = new HashSet();
        // The caller's pending events are copied, so they run on the first dispatch after the
        // stage reaches RUNNING.
        Iterator iterator = pendingEvents.iterator();
        while (iterator.hasNext()) {
            SyncEvent syncEvent = (SyncEvent) iterator.next();
            pendingSyncEvents.add(syncEvent);
        }

        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        workHandler.post(new Runnable() {
            public void run() {
                initAndStart(cancled);
            }
        });
    }

    @Override
    protected Stage getCurrentStage() {
        return stage;
    }

    /**
     * Asks for an extra dispatch so the session can finish once its task list has emptied. It
     * stays pending until the stage is RUNNING, and all pending copies share one key.
     */
    public void setSyncAfter() {
        dispatchEvent(new SyncEvent() {
            @Override
            protected String getKey() {
                return "syncAfter";
            }

            @Override
            protected boolean execute() {
                if (stage != SyncStage.RUNNING) {
                    return false;
                }
                postTaskDone(null);
                return true;
            }
        });
    }

    /**
     * Adds a retry hint to the base result; buildResult passes false for cancellation and
     * hasFatalError's value for failures.
     */
    private static class SyncResultInner extends Result {
        public final boolean needRetry;

        private SyncResultInner(ResultCode code, FailedReason failedReason, boolean needRetry) {
            super(code, failedReason);
            this.needRetry = needRetry;
        }

        public static SyncResultInner buildCancelResult(boolean needRetry) {
            return new SyncResultInner(ResultCode.RESULT_CODE_CANCELED, null, needRetry);
        }

        public static SyncResultInner buildFailureResult(FailedReason failedReason, boolean needRetry) {
            return new SyncResultInner(ResultCode.RESULT_CODE_FAILED, failedReason, needRetry);
        }

        public static SyncResultInner buildSuccessResult() {
            return new SyncResultInner(ResultCode.RESULT_CODE_SUCCESSED, null, false);
        }

        public String toString() {
            return "SyncResultInner{" +
                    "needRetry=" + needRetry +
                    "} " + super.toString();
        }
    }

    /**
     * Failure reasons this session reports; toFailedReason produces NETWORK_NOT_AVAILABLE and
     * MI_DRIVE_UNAVAILABLE.
     */
    public static class FailedReason extends Result.FailedReason {
        public static final FailedReason NETWORK_IO_ERROR = new FailedReason("NETWORK_IO_ERROR");
        public static final FailedReason NETWORK_NOT_AVAILABLE = new FailedReason("NETWORK_NOT_AVAILABLE");
        public static final FailedReason SYNC_DATA_ERROR = new FailedReason("SYNC_DATA_ERROR");
        public static final FailedReason MI_DRIVE_UNAVAILABLE = new FailedReason("MI_DRIVE_UNAVAILABLE");

        public FailedReason(String r) {
            super(r);
        }
    }

    //-------------------------class define---------------------------------

    public static class SyncStage extends Stage {

        /**
         * Stages are compared by reference (==), so only these three instances should be used.
         */
        public static final SyncStage INIT = new SyncStage("INIT");
        public static final SyncStage RUNNING = new SyncStage("RUNNING");
        public static final SyncStage FINISH = new SyncStage("FINISH");

        private SyncStage(String key) {
            super(key);
        }
    }

    public abstract class NewSyncTaskEvent extends SyncEvent {

    }

    /**
     * Bridges task callbacks to the session; it may be called on task threads, so stage work is
     * handed to the worker through postTaskDone.
     */
    private class SessionTaskListener implements BaseTask.StatusChangeListener {
        private SessionTaskListener() {
        }

        @Override
        public void onRunningStepChanged(BaseTask task) {
            notifyStageProgressChanged();
        }

        @Override
        public void onStateChanged(final BaseTask task) {
            if (BaseTask.TaskState.STATE_DONE == task.getCurrentState()) {
                // remove returns false for a task already dropped by cancelTask, which keeps that
                // task out of doneTasks.
                if (tasks.remove(task)) {
                    doneTasks.add(task);
                }
                postTaskDone(task);
            }
            // The listener is told of every state change, not only completions.
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onSessionStatusChanged();
                }
            });
        }
    }

    /**
     * Equality and hashing use only getKey, so getKey must return non-null and stable values for
     * the pending set to work.
     */
    public abstract class SyncEvent implements Event {
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof SyncEvent)) {
                return false;
            }

            return getKey().equals(((SyncEvent) obj).getKey());
        }

        public int hashCode() {
            return getKey().hashCode();
        }

        public String toString() {
            return getKey();
        }

        protected abstract String getKey();

        protected abstract boolean execute();
    }
}
