/*
 * Runnable state machine for one unit of sync work. run() moves the task from PENDING to RUNNING,
 * then calls the subclass's executeStep with the current step until it yields END or null, then
 * moves to DONE. State and step changes are posted to listenerHandler, where a
 * StatusChangeListener is notified. cancel() may be called from any thread; it sets a mark and
 * interrupts the runner thread. The outcome is kept in StopInfo, whose presence after DONE means
 * cancellation or failure.
 */
package com.xiaomi.cloudkit.dbsync.session.task;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.utils.ThreadGuard;

/**
 * 会话执行的基本单位，用于执行同步
 *
 * <p>通过给定的任务状态转换条件转移至不同的状态，可以执行指定的任务</p>
 *
 */
public abstract class CloudKitTask implements Runnable {
    private final String taskName;

    private final Context context;
    private final Account account;

    /**
     * Set only while run() is active, so cancel() knows which thread to interrupt; guarded by
     * this, like cancelMark.
     */
    private Thread runnerThread;
    // 同步执行结束后的根据此属性执行失败或成功，用于异常处理
    private volatile StopInfo stopInfo;
    // 任务状态
    private volatile CloudTaskState state;
    // 一个状态下的不同步骤
    private volatile RunTaskStep step;
    private Handler listenerHandler;
    private StatusChangeListener statusListener;
    /**
     * Guarded by this and never cleared, so a task cancelled before run() stops without executing
     * any step.
     */
    private boolean cancelMark;

    public CloudKitTask(TaskContext taskContext) {
        this(taskContext.context, taskContext.account, taskContext.listenerHandler);
    }

    public CloudKitTask(Context context, Account account, Handler listenerHandler) {
        this(null, context, account, listenerHandler);
    }

    public CloudKitTask(String taskName, Context context,
                        Account account, Handler listenerHandler) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        if (account == null) {
            throw new NullPointerException("account == null");
        }
        if (listenerHandler == null) {
            throw new NullPointerException("listenerHandler == null");
        }

        // Null or empty names fall back to the simple class name, which is what the shorter
        // constructors always get since they pass null.
        this.taskName = TextUtils.isEmpty(taskName) ? getClass().getSimpleName() : taskName;
        this.context = context;
        this.account = account;
        this.listenerHandler = listenerHandler;
        this.state = CloudTaskState.STATE_PENDING;
        this.step = RunTaskStep.WAITING;
    }

    /**
     * Wraps an InterruptedException so subclasses can end a step as cancelled from a catch block.
     */
    protected static void throwInterrupted(InterruptedException e) throws TaskInterruptedException {
        throw new TaskInterruptedException(e);
    }

    /**
     * 检查是否是在监听器的线程执行
     */
    protected void checkListenerThread() {
        // Hands ThreadGuard the looper thread of listenerHandler, the thread on which listener
        // callbacks are posted.
        ThreadGuard.checkRunInThread(listenerHandler.getLooper().getThread(),
                "should be called in the listener thread");
    }

    /**
     * 执行指定任务
     *
     * @param step 当前需要执行的步骤
     * @return 之后的执行步骤
     * @throws TaskInterruptedException 当该错误被抛出，将会中断该任务的执行
     */
    protected abstract RunTaskStep executeStep(RunTaskStep step) throws TaskInterruptedException;

    /**
     * The interrupt and the mark are set under the same lock run() uses to publish runnerThread.
     * So either run() sees the mark before its first step, or the runner thread gets interrupted.
     * The returned state is a snapshot taken under that lock.
     */
    public CloudTaskState cancel() {
        CKLogger.i("CloudKitTask", "cancel task: " + taskName);
        CloudTaskState stateSnapshot;
        synchronized (this) {
            Thread runnerThreadSnapshot = this.runnerThread;
            if (runnerThreadSnapshot != null) {
                runnerThreadSnapshot.interrupt();
            }
            cancelMark = true;
            stateSnapshot = this.state;
        }
        return stateSnapshot;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * 当前任务执行结束时回调
     * @param withError 当次执行是否有出现异常
     */
    protected void onRunFinished(boolean withError) {
    }

    /**
     * Every state and step notification goes through here, so listeners run on listenerHandler's
     * thread.
     */
    protected void postToListener(Runnable r) {
        listenerHandler.post(r);
    }

    public CloudTaskState getCurrentState() {
        return state;
    }

    public RunTaskStep getCurrentStep() {
        return step;
    }

    public StopInfo getStopInfo() {
        return stopInfo;
    }

    public String getTaskName() {
        return taskName;
    }

    public boolean hasCancelMark() {
        synchronized (this) {
            return cancelMark;
        }
    }

    /**
     * A cancel before run() also sets stopInfo, so a task that never executed a step is not
     * successful.
     */
    public boolean isSuccessed() {
        return state == CloudTaskState.STATE_DONE
                && stopInfo == null;
    }

    /**
     * 执行任务，逐步执行直到结束
     */
    @Override
    public void run() {
        // Clears any interrupt status the thread already carries, so a stale interrupt from before
        // this run doesn't end it.
        Thread.interrupted();
        boolean cancelMarked;
        synchronized (this) {
            runnerThread = Thread.currentThread();
            cancelMarked = cancelMark;
        }
        CloudTaskState state;
        // Cancelled before start: record a StopInfo with no error, which isCancelled counts as
        // cancellation, and skip the loop. this.state stays PENDING until the final
        // setState(DONE), so RUNNING is never reported.
        if (cancelMarked) {
            stopInfo = new StopInfo(this.state, step, null);
            state = CloudTaskState.STATE_DONE;
        } else {
            state = CloudTaskState.STATE_RUNNING;
            setState(state);
        }

        RunTaskStep step = this.step;
        // Each executeStep must return a step different from the one passed in, or setStep throws
        // IllegalStateException, which this loop does not catch.
        while (!CloudTaskState.STATE_DONE.equals(state)) {
            try {
                CKLogger.i("CloudKitTask", "task: " + taskName + " run at step: " + step);
                // 子类负责每一步骤执行的业务
                step = executeStep(step);
                if (step == null) {
                    // 如果返回的执行步骤是空，则认为所有步骤执行完毕
                    step = RunTaskStep.END;
                }
            } catch (TaskException e) {
                // The local state is always RUNNING inside the loop, so lastState and lastStep
                // record where the failure happened.
                stopInfo = new StopInfo(state, step, e);
                // 当抛错，强制认为下一步结束运行
                step = RunTaskStep.END;
            }

            // 设置一整轮执行结束的 步骤
            setStep(step);
            if (RunTaskStep.END.equals(step)) {
                // 如果已经执行完毕，标记一轮的状态为完成
                state = CloudTaskState.STATE_DONE;
            }
        }

        if (stopInfo == null) {
            CKLogger.i("CloudKitTask", "task: " + taskName + " finished");
        } else {
            CKLogger.i("CloudKitTask", "task: " + taskName + " stopped with " + stopInfo);
        }

        // Runs on the runner thread before the DONE notification is posted; withError is also true
        // for cancellation.
        onRunFinished(stopInfo != null);
        setState(state);
        // Cleared under the lock so a later cancel() interrupts nobody; the following
        // Thread.interrupted() drops any interrupt that reached this thread after the loop.
        synchronized (this) {
            runnerThread = null;
        }
        Thread.interrupted();
    }

    public void setStatusListener(StatusChangeListener listener) {
        // Setting is checked against the handler's thread, the same thread where posted runnables
        // read statusListener.
        ThreadGuard.checkRunInThread(listenerHandler.getLooper().getThread(),
                "should be called in the listener handler thread");
        statusListener = listener;
    }

    @Override
    public String toString() {
        return "CloudKitTask{" +
                "mTaskName='" + taskName + '\'' +
                ", mState=" + state +
                ", mStep=" + step +
                ", mStopInfo=" + stopInfo +
                '}';
    }

    /**
     * Rejects a repeat of the current state. The posted runnable passes the task, not the new
     * value, so a listener reading getCurrentState may already see a later state.
     */
    private void setState(CloudTaskState expectedState) {
        if (state == expectedState) {
            throw new IllegalStateException("same state");
        }
        CKLogger.i("CloudKitTask", "task: " + taskName + " change to state " + expectedState + " from " + state);
        state = expectedState;
        postToListener(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onStateChanged(CloudKitTask.this);
                }
            }
        });
    }

    /**
     * Same rule for steps, which is why executeStep must never return its input step.
     */
    private void setStep(RunTaskStep expectedStep) {
        if (step == expectedStep) {
            throw new IllegalStateException("same step");
        }
        CKLogger.i("CloudKitTask", "task: " + taskName + " change to step " + expectedStep + " from " + step);
        step = expectedStep;
        postToListener(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onRunningStepChanged(CloudKitTask.this);
                }
            }
        });
    }

    /**
     * 任务状态回调接口
     *
     * <p>Task 处于不同的状态</p>
     */
    public interface StatusChangeListener {
        /**
         * 当前任务状态发生变化
         */
        void onStateChanged(CloudKitTask task);

        /**
         * 当前运行的步骤变化
         */
        void onRunningStepChanged(CloudKitTask task);
    }

    public enum CloudTaskState {
        /**
         * 待执行状态（待使用）
         */
        STATE_PENDING,
        /**
         * 运行状态
         */
        STATE_RUNNING,
        /**
         * 完成状态
         */
        STATE_DONE
    }

    /**
     * 任务执行步骤，对应不同任务明细的中具体的执行步骤
     */
    public static class RunTaskStep {
        /**
         * END, or a null from executeStep, stops run(). WAITING is the step every new task starts
         * with and what executeStep first receives.
         */
        public static final RunTaskStep WAITING = new RunTaskStep("WAITING");
        public static final RunTaskStep END = new RunTaskStep("END");
        public final String stepName;

        public RunTaskStep(String stepName) {
            this.stepName = stepName;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "#" + stepName;
        }
    }

    public static class TaskContext {
        public final Context context;
        public final Account account;
        public final Handler listenerHandler;

        public TaskContext(Context context, Account account, Handler listenerHandler) {
            this.context = context;
            this.account = account;
            this.listenerHandler = listenerHandler;
        }
    }

    public static class StopInfo {
        public final CloudTaskState lastState;
        public final RunTaskStep lastStep;
        public final TaskException error;
        public final boolean isInterrupted;

        public StopInfo(CloudTaskState lastState,
                        RunTaskStep lastStep, TaskException error) {
            this.lastState = lastState;
            this.lastStep = lastStep;
            this.error = error;
            // Captured on the thread that builds the StopInfo, normally the runner. So an
            // interrupt from cancel() counts as cancellation even when the error was a different
            // TaskException.
            this.isInterrupted = Thread.currentThread().isInterrupted();
        }

        public boolean isCancelled() {
            // A null error comes only from a cancel before run() started.
            return error == null || error instanceof TaskInterruptedException
                    || isInterrupted;
        }

        public boolean isFailed() {
            return !isCancelled();
        }

        @Override
        public String toString() {
            return "StopInfo{" +
                    "lastState=" + lastState +
                    ", lastStep=" + lastStep +
                    ", error=" + error +
                    ", isInterrupted=" + isInterrupted +
                    '}';
        }
    }

    public static abstract class TaskException extends Exception {
        public TaskException(Throwable cause) {
            super(cause);
        }
    }

    public static class TaskInterruptedException extends TaskException {
        public TaskInterruptedException(InterruptedException cause) {
            super(cause);
        }
    }

    public static class TaskFailedException extends TaskException {
        public TaskFailedException(Exception cause) {
            super(cause);
        }
    }

    /**
     * Unlike TaskException, this carries an integer error code and is not caught by run().
     */
    public static class ProviderCallFailedException extends Exception {
        private final int errCode;

        public ProviderCallFailedException(int errCode, String message) {
            super(message);
            this.errCode = errCode;
        }

        public int getErrCode() {
            return errCode;
        }
    }
}
