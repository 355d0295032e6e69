/*
 * Runs a database sync session that asks SchedulingManager for package sets and runs each set as a
 * DatabaseSyncTask on a shared thread pool, with at most five running at once. onExecute creates a
 * main-looper handler and a worker HandlerThread, then posts beginSession, which resets the task
 * sets, processes the initial events and takes a partial wake lock. Task listeners post
 * completions back to the worker thread, where advanceStage records stop info and fills free
 * slots, or moves to FINISH and calls finish once no work remains or after a cancel. Every
 * SessionListener callback is posted to the main thread, and a scheduling round can also start
 * from a null completion posted by the notifyNeedQueryTask event.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.DatabaseParams;
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.DatabaseSessionParams;
import com.xiaomi.cloudkit.dbsync.session.task.CloudKitRunOnNetworkTask;
import com.xiaomi.cloudkit.dbsync.session.task.CloudKitTask;
import com.xiaomi.cloudkit.dbsync.session.task.SizeProgressUpdateTask;
import com.xiaomi.cloudkit.dbsync.session.task.database.DatabaseSyncTask;
import com.xiaomi.cloudkit.dbsync.utils.CloudKitTaskUtils;
import com.xiaomi.cloudkit.dbsync.utils.FlagSet;
import com.xiaomi.cloudkit.filesync.server.transport.ConnectionAwareNetwork;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import transfer.TransferException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 1. handle concurrent db sync tasks.
 *
 */
public class DatabaseSession extends CloudKitBaseSession {

  private static final String TAG = "DatabaseSession";
  // Maximum number of concurrently running sync tasks.
  private static final int MAX_TASK_COUNT = 5;
  /**
   * Serializes stage changes, event processing and task completions; finish quits it, so anything
   * posted to workerHandler afterwards is not run.
   */
  private HandlerThread workerThread;
  private Handler workerHandler;
  /**
   * Created in onExecute; every SessionListener callback is posted through it so listeners always
   * run on the main looper.
   */
  private Handler mainHandler;
  /**
   * Buffered events; removeProcessedEvents replaces this set with only those whose isValid
   * returned false, and clearState nulls it.
   */
  private Set<CloudKitEvent> events;

  private File tempDir;
  private File dataDir;
  private volatile DatabaseStage stage;
  /**
   * Tasks currently in a waiting-for-network step; drives waitingForNetwork and whether the wake
   * lock is held.
   */
  private FlagSet<CloudKitTask> waitingTasks;
  /**
   * Synchronized set written from task listener threads and read by the public methods; a task
   * leaves it when it reaches STATE_DONE.
   */
  private Set<DatabaseSyncTask> tasks;
  private volatile long startTime;
  private volatile boolean waitingForNetwork;
  /**
   * Latest non-null stop info from a finished task, used by buildResult when no other stop info is
   * found.
   */
  private CloudKitTask.StopInfo lastStopInfo;
  private PowerManager.WakeLock wakeLock;
  private final SessionListener listener;
  /**
   * Read by updateWakeLock; while true the wake lock is released.
   */
  private boolean paused;
  private boolean cancelled;

  public DatabaseSession(final DatabaseSessionParams params, final SessionListener listener) {
    super(params, listener);
    this.listener = listener;
  }

  private DatabaseSessionParams getDatabaseSessionParams() {
    return (DatabaseSessionParams) getSessionParams();
  }

  private Context getContext2() {
    return requireContext();
  }

  /**
   * Every stop info maps to NETWORK_IO_ERROR; the cause is looked up but does not change the
   * result.
   */
  private CloudKitBaseSession.Result.FailedReason toFailedReason(final CloudKitTask.StopInfo stopInfo) {
    Throwable cause = CloudKitTaskUtils.getErrorCause(stopInfo);
    if (cause instanceof TransferException && cause.getCause() != null) {
      cause.getCause();
    }
    return FailedReason.NETWORK_IO_ERROR;
  }

  /**
   * A cancelled session gives a cancel result; otherwise a stop info (falling back to
   * lastStopInfo) gives a failure, and none gives a success built with 1L. Each branch reports the
   * result before returning it.
   */
  private CloudKitSessionResult buildResult() {
    if (cancelled) {
      final CloudKitSessionResult cancelledResult = CloudKitSessionResult.buildCancelResult(false);
      reportResult(cancelledResult);
      return cancelledResult;
    }

    final List<CloudKitTask> validStopInfos = new ArrayList<>();
    CloudKitTask.StopInfo stopInfo = CloudKitTaskUtils.getFirstStopInfo(validStopInfos);
    if (stopInfo == null) {
      stopInfo = lastStopInfo;
    }

    if (stopInfo != null) {
      final boolean canRetry = hasStopError(stopInfo);
      final CloudKitSessionResult result = CloudKitSessionResult.buildFailureResult(toFailedReason(stopInfo), canRetry);
      reportResult(result);
      return result;
    } else {
      final CloudKitSessionResult result = CloudKitSessionResult.buildSuccessResult(1L);
      reportResult(result);
      return result;
    }
  }

  /**
   * Gives each session fresh containers; the task set is wrapped as synchronized because pool
   * threads and callers outside the worker thread touch it.
   */
  private void reset(final boolean cancelled) {
    waitingTasks = new FlagSet<>();
    tasks = Collections.synchronizedSet(new HashSet<DatabaseSyncTask>());
    this.cancelled = cancelled;
  }

  private void updateState(final boolean emitProgressChange) {
  }

  private boolean hasActiveTasks() {
    return !CloudKitTaskUtils.isTasksAllNull(tasks);
  }

  private void reportResult(final Result result) {
    final DatabaseSessionParams params = getDatabaseSessionParams();
    final boolean isAutoSync = params.isAutoSync;
  }

  /**
   * Does nothing after FINISH; setting cancelled makes advanceStage stop scheduling and finish
   * once the cancelled tasks drain from the set.
   */
  private void cancelAllTasks() {
    if (DatabaseStage.FINISH == stage) {
      return;
    }

    cancelled = true;

    CloudKitTaskUtils.cancelNonullTasks(tasks);
  }

  /**
   * Must run on the worker thread after onExecute, since it reads events and uses the context; the
   * wake lock taken here is released by finish or updateWakeLock.
   */
  private void beginSession(final boolean cancelled) {
    reset(cancelled);

    removeProcessedEvents();

    final PowerManager powerManager = (PowerManager) getContext2().getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName() + ":WakeLockTag");
    wakeLock.acquire();
  }

  /**
   * The result is built before clearState nulls tasks, and listeners are detached before that so
   * tasks stop calling back. The wake lock is released and the worker quit before the result is
   * delivered on the main thread.
   */
  private void finish() {
    CKLogger.i(TAG, "finish database sync");
    final CloudKitSessionResult result = buildResult();
    CKLogger.i(TAG, "database sync result: " + result);
    detachListeners();
    clearState();

    if (wakeLock.isHeld()) {
      wakeLock.release();
    }

    workerThread.quit();

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        completeWithResult(result);
        complete(result);
      }
    });
  }

  /**
   * Free slots are five minus the running tasks, so with three running it asks the scheduler for
   * two sets. An empty answer with no running tasks finishes the session; a count of zero waits
   * for the next completion to free a slot.
   */
  private void advanceStage(final CloudKitTask doneTask, final List<Runnable> listenerCallbacks) {
    CKLogger.d(TAG, "db " + "performMoveOnIfNecessaryAtomiclyH " + "byDoneTask: " + doneTask);

    if (doneTask != null) {
      final CloudKitTask.StopInfo doneStopInfo =
          CloudKitTaskUtils.getFirstStopInfo(Collections.singletonList(doneTask));
      if (doneStopInfo != null) {
        lastStopInfo = doneStopInfo;
      }
    }

    if (cancelled) {
      if (!hasActiveTasks()) {
        stage = DatabaseStage.FINISH;
        finish();
      }
      return;
    }

    if (DatabaseStage.INIT == stage) {
      stage = DatabaseStage.INIT;

      final int count = MAX_TASK_COUNT - tasks.size();
      if (count > 0) {
        List<Set<CKPkgInfo>> executePkgList = SchedulingManager.INSTANCE.queryTask(count);
        if(!executePkgList.isEmpty()) {
          // query the executable pkg list from sync manager and run them out
          startTasks(executePkgList, count);
        } else  {
          if(tasks.isEmpty()){
            stage = DatabaseStage.FINISH;
            finish();
          }
        }
      }
    } else if (DatabaseStage.FINISH != stage) {
      // FINISH falls through silently, so completions that arrive after finishing are ignored.
      throw new IllegalStateException("should not reach here");
    }
  }

  private boolean hasStopError(final CloudKitTask.StopInfo stopInfo) {
    Throwable error = stopInfo.error;
    if (stopInfo.error != null) {
      error.getCause();
    }
    return false;
  }

  private void clearState() {
    events = null;
    waitingTasks = null;
    tasks = null;
    dataDir = null;
    tempDir = null;
  }

  private void deliverResult(final CloudKitSessionResult result) {
    final Context context = getContext2();
    final DatabaseSessionParams autoSessionParams = getDatabaseSessionParams();
  }

  /**
   * Each set taken from pkgList becomes one task, and pkgList is consumed from the front. With
   * four sets and two slots, two tasks start and two sets stay in the list. A set runs on Wi-Fi
   * only if any of its packages is Wi-Fi-only or the session is an auto sync.
   */
  private void startTasks(final List<Set<CKPkgInfo>> pkgList, int availableSlot) {
    if (availableSlot <= 0) {
      CKLogger.i(TAG, "db No available slots for new sync tasks.");
      return;
    }

    while (availableSlot > 0 && null != pkgList && !pkgList.isEmpty()) {
      Set<CKPkgInfo> pkgSet = pkgList.remove(0);
      boolean isWifiOnly = false;
      for (CKPkgInfo pkgInfo : pkgSet) {
        if (SchedulingManager.INSTANCE.isWifiOnly(pkgInfo.getPkg())) {
          isWifiOnly = true;
          break;
        }
      }
      Network network;
      if (isWifiOnly || getDatabaseSessionParams().isAutoSync) {
        network = Network.wifiOnly(getContext2());
      } else {
        network = Network.allNetWork(getContext2());
      }

      CloudKitRunOnNetworkTask.NetworkTaskContext networkTaskContext =
          new CloudKitRunOnNetworkTask.NetworkTaskContext(getContext2(), getDatabaseSessionParams().account,
              workerHandler, network);
      DatabaseSyncTask task =
          new DatabaseSyncTask(networkTaskContext,
              getDatabaseSessionParams().isAutoSync, getDatabaseSessionParams().isBgJob, pkgSet);
      // One listener object receives both the status and the size-progress callbacks of this task.
      DataBaseSyncTaskListener taskListener = new DataBaseSyncTaskListener();
      task.setStatusListener(taskListener);
      task.setSizeProgressListener(taskListener);
      // Added before execution, so the slot count already includes it and a fast completion finds
      // it to remove.
      tasks.add(task);
      DBSyncGlobalThreadPool.INSTANCE.getInstance().execute(task);
      availableSlot--;
    }
  }

  /**
   * Calls cancelAllTasks on session, so session must be set before run is called.
   */
  private static class RequestCancelRunnable implements Runnable {
    DatabaseSession session;
    @Override
    public void run() {
      session.cancelAllTasks();
    }
  }

  /**
   * Events arriving after FINISH are dropped. Otherwise the whole buffer is re-processed,
   * including events kept from earlier passes.
   */
  private void addEvent(final Event event) {
    if (DatabaseStage.FINISH == stage) {
      return;
    }
    events.add((CloudKitEvent) event);

    removeProcessedEvents();
  }

  /**
   * Moves completion handling onto the worker thread so stage changes never overlap; a null task
   * triggers a scheduling round without any stop info.
   */
  private void postTaskCompletion(final CloudKitTask task) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        onTaskFinished(task);
      }
    });
  }

  /**
   * isValid is called on every buffered event and may act, as the notifyNeedQueryTask event does;
   * true means handled and dropped, and false keeps the event for the next pass.
   */
  private void removeProcessedEvents() {
    final Set<CloudKitEvent> remaining = new HashSet<>();
    for (final CloudKitEvent event : events) {
      CKLogger.i(TAG, "db process " + event);
      if (!event.isValid()) {
        remaining.add(event);
      }
    }

    events = remaining;
  }

  private void detachListeners() {
    CloudKitTaskUtils.removeStatusChangeListenerFromTasksIfNotNull(tasks);

    for (final DatabaseSyncTask task : tasks) {
      if (null != task) {
        task.setSizeProgressListener(null);
      }
    }
  }

  /**
   * Events may come from any thread; they are buffered only on the worker thread.
   */
  @Override
  protected void handleEvent(final Event event) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        addEvent(event);
      }
    });
  }

  /**
   * Must be called before anything else, because both handlers are created here. Each event is
   * cast to CloudKitEvent, so other Event types throw ClassCastException.
   */
  @Override
  protected void onExecute(final boolean cancelled,
      final Set<Event> events) {
    CKLogger.i(TAG, "db onExecute with session: ");
    mainHandler = new Handler(Looper.getMainLooper());

    workerThread = new HandlerThread(getClass().getSimpleName());
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    stage = DatabaseStage.INIT;
    startTime = SystemClock.elapsedRealtime();
    waitingForNetwork = false;
    this.events = new HashSet<>();
    for (final Event event : events) {
      this.events.add((CloudKitEvent) event);
    }
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        beginSession(cancelled);
      }
    });
  }

  private void completeWithResult(final CloudKitSessionResult result) {
    deliverResult(result);
  }

  /**
   * Runs on the worker thread. Once advanceStage reaches FINISH no further notifications are sent,
   * since finish has already scheduled delivery of the result.
   */
  private void onTaskFinished(final CloudKitTask doneTask) {
    final DatabaseStage oldStage = stage;

    // do the work and update stage
    final List<Runnable> listenerCallbacks = new ArrayList<>();
    advanceStage(doneTask, listenerCallbacks);
    final DatabaseStage newStage = stage;
    if (DatabaseStage.FINISH == newStage) {
      return;
    }

    // notify observers
    for (final Runnable listenerCallback : listenerCallbacks) {
      listenerCallback.run();
    }

    if (oldStage == newStage) {
      return;
    }

    CKLogger.i(TAG, "db change from " + oldStage + " to " + newStage);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSessionStageProgressChanged();
      }
    });
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSessionStatusChanged();
      }
    });
    updateState(true);
  }

  /**
   * onStateChanged runs the subclass hook first, which removes a done task from tasks, and only
   * then posts the completion, so advanceStage sees the freed slot.
   */
  private class SessionTaskListener implements CloudKitTask.StatusChangeListener {

    protected void onRunningStep(final CloudKitTask task) {
    }

    @Override
    public final void onRunningStepChanged(final CloudKitTask task) {
      onRunningStep(task);
      updateWaitingNetwork(task);
    }

    @Override
    public final void onStateChanged(final CloudKitTask task) {
      onSessionTaskStateChanged(task);
      if (CloudKitTask.CloudTaskState.STATE_DONE == task.getCurrentState()) {
        postTaskCompletion(task);
      }
    }

    protected void onSessionTaskStateChanged(final CloudKitTask task) {
    }
  }

  /**
   * Waiting-network steps add the task and any other step removes it; status and wake lock are
   * updated only when add or remove reports a change.
   */
  private void updateWaitingNetwork(final CloudKitTask task) {
    boolean stateChanged = false;
    if (CloudKitRunOnNetworkTask.NetworkTaskStep.isWaitingNetworkStep(task.getCurrentStep())) {
      stateChanged = waitingTasks.add(task);
    } else {
      stateChanged = waitingTasks.remove(task);
    }

    if (stateChanged) {
      notifyStatusChanged();
      updateState(true);
      updateWakeLock();
    }
  }

  /**
   * waitingForNetwork becomes true while at least one task waits for a network.
   */
  private void notifyStatusChanged() {
    waitingForNetwork = !waitingTasks.isEmpty();
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSessionStatusChanged();
      }
    });
  }

  /**
   * Holds the wake lock while no task waits for a network and the session is not paused, and
   * releases it otherwise.
   */
  private void updateWakeLock() {
    if (waitingTasks.isEmpty() && !paused) {
      if (!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    } else {
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
    }
  }

  private class DataBaseSyncTaskListener extends SessionTaskListener
      implements SizeProgressUpdateTask.SizeProgressChangeListener {
    @Override
    public void onSessionTaskStateChanged(CloudKitTask task) {
      super.onSessionTaskStateChanged(task);
      if(CloudKitTask.CloudTaskState.STATE_DONE == task.getCurrentState()) {
        tasks.remove(task);
      }
    }

    @Override
    public void onSinglePkgCompleted(CloudKitTask task, CKPkgInfo info) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onSinglePkgInfoCompleted(info);
        }
      });
    }

    @Override
    public void onSizeProgressUpdate(CloudKitTask task, final CKPkgInfo info) {
      notifySizeProgress(info);
    }
  }

  private void notifySizeProgress(final CKPkgInfo info) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSizeProgressUpdate(info);
      }
    });
  }

  private final Runnable stageProgressNotifier = new Runnable() {
    @Override
    public void run() {
      listener.onSessionStageProgressChanged();
    }
  };

  /**
   * Copies the field first because clearState may null it. Iterating a synchronized set needs its
   * lock; only the first task holding pkg is cancelled, and cancel runs outside the lock.
   */
  public void cancelPkgTask(String pkg) {
    final Set<DatabaseSyncTask> currentTasks = tasks;
    if(currentTasks == null) {
      return;
    }

    DatabaseSyncTask target = null;
    synchronized (currentTasks) {
      for (DatabaseSyncTask task : currentTasks) {
        if (task.hasPkg(pkg)) {
          target = task;
          break;
        }
      }
    }
    if (target != null) {
      target.cancel();
    }
  }

  public DatabaseParams getSyncParams() {
    return getDatabaseSessionParams();
  }

  /**
   * Its isValid posts a null completion and returns true, so each dispatched event triggers one
   * scheduling round and is then dropped.
   */
  public void notifyNeedQueryTask() {
    CloudKitEvent cloudKitEvent = new CloudKitEvent() {
      @Override
      protected String key() {
        return "notifyNewTask";
      }

      @Override
      protected boolean isValid() {
        postTaskCompletion(null);
        return true;
      }
    };
    dispatchEvent(cloudKitEvent);
  }

  /**
   * Two stages, INIT with order 0 and FINISH with order 1; sessions only move from INIT to FINISH.
   */
  public static class DatabaseStage extends Stage {

    private DatabaseStage(String name,final int order) {
      super(name);
      this.order = order;
    }

    public final int order;

    public static final DatabaseStage INIT = new DatabaseStage("INIT",0);

    public static final DatabaseStage FINISH = new DatabaseStage("FINISH",1);

  }

  /**
   * Holds the single reason, NETWORK_IO_ERROR, that toFailedReason produces.
   */
  public static class FailedReason extends CloudKitBaseSession.Result.FailedReason {

    public FailedReason(final String name) {
      super(name);
    }

    public static final String NAME_NETWORK_IO_ERROR = "NETWORK_IO_ERROR";

    public static final FailedReason NETWORK_IO_ERROR = new FailedReason(NAME_NETWORK_IO_ERROR);

  }

  /**
   * Changes only the first running task that holds pkg, and only if its network is a
   * ConnectionAwareNetwork; the new setting applies to that task's whole package set.
   */
  public void updateNetworkForPkg(String pkg , boolean wifiOnly) {
    final Set<DatabaseSyncTask> currentTasks = tasks;
    if(currentTasks == null) {
      return;
    }

    for (DatabaseSyncTask task : currentTasks) {
      if(task.hasPkg(pkg)) {
        Network network = task.getNetwork();
        if(network instanceof ConnectionAwareNetwork){
          ((ConnectionAwareNetwork) network).setFreeNetworkOnly(wifiOnly);
        }
        return;
      }
    }
  }

}
