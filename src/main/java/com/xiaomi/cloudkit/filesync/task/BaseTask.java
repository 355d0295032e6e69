/*
 * Runs a unit of work as a sequence of subclass-defined steps on whichever thread calls run(), and
 * posts each state and step change to a listener on a Handler's thread. A subclass supplies
 * runStep, which gets the current step and returns the next one until it returns END or null or
 * throws a TaskException. cancel() may be called from any thread: it sets a mark that run checks
 * only before the first step, and interrupts the worker thread, whose reference is guarded by the
 * task's monitor. Callers read the outcome through getCurrentState and getStopInfo, where DONE
 * with a null StopInfo means success.
 */
package com.xiaomi.cloudkit.filesync.task;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

public abstract class BaseTask implements Runnable {

    /**
     * Written by cancel and read under the task's monitor; run looks at it only before the first
     * step, after which cancelling relies on interrupting workerThread.
     */
    private boolean cancelMark;
    private final Context context;
    private final Account account;
    private final String taskName;
    private Handler listenerHandler;
    /**
     * These three are written by the worker thread and read from the listener thread or any caller
     * without locking, hence volatile.
     */
    private volatile TaskState state;
    private volatile RunTaskStep step;
    private volatile StopInfo stopInfo;
    private StatusChangeListener statusListener;
    /**
     * Non-null only while run is executing, so cancel interrupts exactly the thread doing the
     * work.
     */
    private Thread workerThread;

    public BaseTask(TaskContext taskContext) {
        this(taskContext.context, taskContext.account, taskContext.listenerHandler);
    }

    public BaseTask(Context context, Account account, Handler listenerHandler) {
        this(null, context, account, listenerHandler);
    }

    /**
     * Null context, account or handler are rejected at once; an empty or null name falls back to
     * Object.toString (class name plus hash), which also becomes the worker thread's name.
     */
    public BaseTask(String taskName, Context context, Account account, Handler listenerHandler) {
        if (context == null) {
            throw new NullPointerException("context == null");
        } else if (account == null) {
            throw new NullPointerException("account == null");
        } else if (listenerHandler == null) {
            throw new NullPointerException("listenerHandler == null");
        } else {
            if (TextUtils.isEmpty(taskName)) {
                taskName = super.toString();
            }

            this.taskName = taskName;
            this.context = context;
            this.account = account;
            this.listenerHandler = listenerHandler;
            this.state = TaskState.STATE_PENDING;
            this.step = RunTaskStep.WAITING;
        }
    }

    static StatusChangeListener getStatusListener(BaseTask task) {
        return task.statusListener;
    }

    /**
     * Re-entering the current state throws, so every transition must be a real change; the
     * listener is read only when the posted Runnable runs on the handler thread, not at posting
     * time.
     */
    private void changeState(final TaskState newState) {
        if (this.state == newState) {
            throw new IllegalStateException("same state");
        }

        CKLogger.i("BaseTask", "task: " + this.taskName + " change to state " + newState + " from " + this.state);

        this.state = newState;
        this.postToListener(new Runnable() {
            public void run() {
                if (BaseTask.getStatusListener(BaseTask.this) != null) {
                    BaseTask.getStatusListener(BaseTask.this).onStateChanged(BaseTask.this);
                }

            }
        });
    }

    /**
     * Same rule as changeState: a runStep that returns the step it was given makes this throw
     * IllegalStateException out of run.
     */
    private void changeStep(final RunTaskStep newStep) {
        if (this.step == newStep) {
            throw new IllegalStateException("same step");
        }

        CKLogger.i("BaseTask", "task: " + this.taskName + " change to step " + newStep + " from " + this.step);

        this.step = newStep;
        this.postToListener(new Runnable() {
            public void run() {
                if (BaseTask.getStatusListener(BaseTask.this) != null) {
                    BaseTask.getStatusListener(BaseTask.this).onRunningStepChanged(BaseTask.this);
                }

            }
        });
    }

    /**
     * Returns the state at the time of the call; a task cancelled before run takes its lock
     * finishes without running any step, while one cancelled later stops only if the interrupt
     * reaches runStep.
     */
    public TaskState cancel() {
        CKLogger.i("BaseTask", "cancel task: " + this.taskName);
        synchronized (this) {
            if (this.workerThread != null) {
                this.workerThread.interrupt();
            }

            this.cancelMark = true;
            return this.state;
        }
    }

    protected void checkInListenerThread() {
        ThreadGuard.checkRunInThread(this.listenerHandler.getLooper().getThread(), "should be called in the listener thread");
    }

    protected Context getContext() {
        return this.context;
    }

    public TaskState getCurrentState() {
        return this.state;
    }

    public RunTaskStep getCurrentStep() {
        return this.step;
    }

    public StopInfo getStopInfo() {
        return this.stopInfo;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public boolean hasCancelMark() {
        synchronized (this) {
            return this.cancelMark;
        }
    }

    /**
     * A task cancelled before starting is also DONE, but it carries a StopInfo with a null error,
     * so it counts as cancelled rather than successful.
     */
    public boolean isSuccessed() {
        return this.state == TaskState.STATE_DONE && this.stopInfo == null;
    }

    /**
     * Hook called on the worker thread after the step loop and before the final state change;
     * isFail is true whenever a StopInfo exists, cancellation included.
     */
    protected void onTaskEnd(boolean isFail) {
    }

    protected void postToListener(Runnable r) {
        this.listenerHandler.post(r);
    }

    public void run() {
        // Clears any interrupt left on a reused thread, so a stale flag is not taken for this
        // task's cancellation.
        Thread.interrupted();
        // The local copy drives the loop; WAITING is turned into null before reaching runStep, so
        // subclasses see null as the first call.
        RunTaskStep step = this.step;
        Thread.currentThread().setName(this.taskName);

        boolean cancelMark;
        synchronized (this) {
            this.workerThread = Thread.currentThread();
            cancelMark = this.cancelMark;
        }

        TaskState newState;
        // Cancelled before starting: a StopInfo with no error is recorded and the state goes from
        // PENDING straight to DONE with no RUNNING callback, while onTaskEnd still runs.
        if (cancelMark) {
            this.stopInfo = new StopInfo(this.state, this.step, null);
            newState = TaskState.STATE_DONE;
        } else {
            newState = TaskState.STATE_RUNNING;
            changeState(newState);
        }

        // One step per pass, e.g. runStep(null) returns A and runStep(A) returns null, which posts
        // step A, then END, then DONE; a TaskException records the current state and step and
        // forces END, while other exceptions are not caught here.
        while (!TaskState.STATE_DONE.equals(newState)) {
            try {
                CKLogger.i("BaseTask", "task: " + this.taskName + " run at step: " + step);
                step = runStep(RunTaskStep.WAITING.equals(step) ? null : step);
                if (step == null) {
                    step = RunTaskStep.END;
                }
            } catch (BaseTask.TaskException error) {
                CKLogger.e("BaseTask", "", error);
                // Built on the worker thread, so it captures whether cancel's interrupt had
                // arrived before the flag is cleared at the end.
                this.stopInfo = new StopInfo(newState, step, error);
                step = RunTaskStep.END;
            }
            changeStep(step);

            if (RunTaskStep.END.equals(step)) {
                newState = TaskState.STATE_DONE;
            }
        }

        if (this.stopInfo == null) {
            CKLogger.i("BaseTask", "task: " + this.taskName + " finished");
        } else {
            CKLogger.e("BaseTask", "task: " + this.taskName + " stopped with " + this.stopInfo);
        }

        // onTaskEnd runs before the final changeState, so getCurrentState still reads the previous
        // state during the hook.
        this.onTaskEnd(this.stopInfo != null);
        this.changeState(newState);

        synchronized (this) {
            this.workerThread = null;
        }

        // Clears an interrupt from a late cancel so it does not carry over to the next work on
        // this thread.
        Thread.interrupted();
    }

    /**
     * Gets null on the first call and the previously returned step afterwards; must return a
     * different step each time, or null or END to finish.
     */
    protected abstract RunTaskStep runStep(RunTaskStep step)
            throws TaskFailedException, TaskInterruptedException;

    /**
     * Must be called on the handler's thread, the same thread on which posted callbacks read the
     * field, so it needs no lock.
     */
    public void setStatusListener(StatusChangeListener statusListener) {
        ThreadGuard.checkRunInThread(this.listenerHandler.getLooper().getThread(), "should be called in the listener " +
                "handler" + " thread");
        this.statusListener = statusListener;
    }

    public String toString() {
        return "BaseTask{mTaskName='" + this.taskName + "', mState=" + this.state + ", mStep=" + this.step + ", " +
                "mStopInfo=" + this.stopInfo + '}';
    }



    /**
     * equals is not overridden, so steps compare by identity and subclasses must reuse shared
     * instances such as these two; the name only feeds toString.
     */
    public static class RunTaskStep {
        public static final RunTaskStep WAITING = new RunTaskStep("WAITING");
        public static final RunTaskStep END = new RunTaskStep("END");
        public final String stepName;

        public RunTaskStep(String stepName) {
            this.stepName = stepName;
        }

        public String toString() {
            return super.toString() + "#" + this.stepName;
        }
    }

    public static class StopInfo {
        public final TaskState lastState;
        public final RunTaskStep lastStep;
        public final TaskException error;
        public final boolean isInterrupted;

        public StopInfo(TaskState state, RunTaskStep step, TaskException error) {
            this.lastState = state;
            this.lastStep = step;
            this.error = error;
            this.isInterrupted = Thread.currentThread().isInterrupted();
        }

        /**
         * A null error means cancelled before start, and an interrupted exception or an
         * interrupted thread also counts as cancelled; e.g. a TaskFailedException on an
         * uninterrupted thread is a failure.
         */
        public boolean isCancelled() {
            return this.error == null || this.error instanceof TaskInterruptedException || this.isInterrupted;
        }

        public boolean isFailed() {
            return !this.isCancelled();
        }

        public String toString() {
            return "StopInfo{lastState=" + this.lastState + ", lastStep=" + this.lastStep + ", error=" + this.error +
                    ", isInterrupted=" + this.isInterrupted + '}';
        }
    }

    public enum TaskState {
        STATE_PENDING,
        STATE_RUNNING,
        STATE_DONE
    }

    public static class TaskInterruptedException extends TaskException {
        public TaskInterruptedException(InterruptedException error) {
            super(error);
        }
    }

    public static class TaskFailedException extends TaskException {
        public TaskFailedException(Exception e) {
            super(e);
        }
    }

    public abstract static class TaskException extends Exception {
        public TaskException(Throwable e) {
            super(e);
        }
    }

    public static interface StatusChangeListener {
        void onStateChanged(BaseTask task);

        void onRunningStepChanged(BaseTask task);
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

    /**
     * Throws the checked TaskFailedException without a throws clause, and run still catches it as
     * a TaskException; sneakyThrow never returns, and its return type only lets the call follow
     * throw.
     */
    protected static void throwTaskFailed(Exception e) {
        throw sneakyThrow(new TaskFailedException(e));
    }

    protected static void throwTaskInterrupted(InterruptedException e) throws TaskInterruptedException {
        throw new TaskInterruptedException(e);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
