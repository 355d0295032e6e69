/*
 * Abstract lifecycle for one sync session: the constructor stores the params and listener, start
 * lets the params set up their environment, exec runs the session with a Context, and complete
 * ends it with a Result. While exec has set a Context and complete has not cleared it, dispatched
 * events go straight to handleEvent. Before that they are buffered and handed to onExecute on the
 * next exec. Completion posts four main-looper callbacks in a fixed order, and the last one drops
 * the Context and tells the ExecutionListener.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.SessionParams;
import com.xiaomi.cloudkit.dbsync.utils.ThreadGuard;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 定义一个抽象的@{@link CloudKitBaseSession}
 * <p>
 * Execution 生命周期： wait ---------> running(onExecute) ----> finished
 * <p>
 * 因为许多状态的变化会在UI线程执行，所以大部分函数都默认是在UI线程调用的，如果需要在其他线程调用，注意文档说明。
 */
public abstract class CloudKitBaseSession {
    private Context context; // context 只有在执行过程中才有, 执行完后被设置为null
    private final SessionParams sessionParams;
    private final SessionListener sessionListener;

    /**
     * Passed unchanged to onExecute as its resumed argument.
     */
    private boolean resumed;
    /**
     * Once true, exec refuses to run, dispatchEvent drops events and complete throws.
     */
    private boolean finished;
    private Result result; // finished = true, 该域不为null；该域为null时，finished = false

    private ExecutionListener executionListener;
    /**
     * Main-looper handler; its queue is FIFO, so the callbacks posted by exec and complete arrive
     * in posting order.
     */
    private Handler handler;

    /**
     * Events that arrived while not executing; as a HashSet it keeps events that are equal by key,
     * as CloudKitEvent defines equality, only once.
     */
    private Set pendingEvents;//等待事件

    public CloudKitBaseSession(
            SessionParams sessionParams,
            SessionListener sessionListener) {
        if (sessionParams == null) {
            throw new NullPointerException("sessionParams == null");
        }

        if (sessionListener == null) {
            throw new NullPointerException("sessionListener == null");
        }
        this.sessionParams = sessionParams;
        this.sessionListener = sessionListener;
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingEvents = new HashSet();
    }

    /**
     * 注入context
     */
    public final void start(Context context) {
        // Does not set the session's Context; only exec does that.
        sessionParams.startExecEnvironment(context);
    }

    /**
     * Returns false with no side effects if the session has finished or is executing now; returns
     * true after onExecute has run with the buffered events.
     */
    public final boolean exec(Context context, ExecutionListener executionListener) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        if (executionListener == null) {
            throw new NullPointerException("executionListener == null");
        }

        // 不能重入
        if (finished || this.context != null) {
            return false;
        }

        this.context = context;
        this.executionListener = executionListener;
        // onExecute gets a read-only view of the live set, which the next line empties, so a
        // subclass that needs the events after onExecute must copy them.
        onExecute(resumed, Collections.unmodifiableSet(this.pendingEvents));
        this.pendingEvents.clear();
        // Posted, not called, so the manager hears of it after exec returns; the progress change
        // is posted before the status change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStageProgressChanged();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStatusChanged();
            }
        });

        return true;
    }

    protected abstract void onExecute(boolean resumed, Set<Event> pendingEvents);

    /**
     * Events that arrive after complete are dropped; those that arrive before exec are queued,
     * with two equal events collapsing to one, and reach onExecute instead of handleEvent.
     */
    protected final void dispatchEvent(Event event) {
        ThreadGuard.checkRunInMainThread("should be called in the main thread");

        if (finished) {
            return;
        }

        if (context == null) {
            pendingEvents.add(event);
            return;
        }

        handleEvent(event);
    }

    protected abstract void handleEvent(Event event);

    protected final SessionParams getSessionParams() {
        return sessionParams;
    }

    /**
     * Valid only between exec and complete: complete sets finished at once, so this throws after
     * complete even though the Context is held until the last posted callback.
     */
    protected final Context requireContext() {
        if (finished || context == null) {
            throw new IllegalStateException("should only be called during executing");
        }

        return context;
    }

    /**
     * Must run on the main thread while executing; a session can complete only once because
     * finished is set before anything is posted.
     */
    protected final void complete(final Result result) {
        ThreadGuard.checkRunInMainThread("should be called in the main thread");

        if (result == null) {
            throw new NullPointerException("null == result");
        }

        if (finished || context == null) {
            throw new IllegalStateException("not executing or has finished");
        }
        this.result = result;
        finished = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStageProgressChanged();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionStatusChanged();
            }
        });
        // context is still set when this runs, because the runnable that clears it is posted after
        // this one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onSessionComplete(context, CloudKitBaseSession.this, sessionParams);
            }
        });
        // Cleared last, so onSessionComplete above receives this execution's Context; only then is
        // the ExecutionListener told.
        handler.post(new Runnable() {
            @Override
            public void run() {
                context = null;
                executionListener.onExecutionComplete();
            }
        });
    }

    protected interface Event {
    }

    public static class Stage {

        /**
         * Shared stages; subclasses and callers can define others through the public constructor.
         */
        public static final Stage WAITING = new Stage("WAITING");

        public static final Stage END = new Stage("END");

        public final String name;

        public Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Uses the runtime class name, so WAITING prints as "Stage#WAITING" and a subclass
            // instance prints with its own class name.
            return getClass().getSimpleName() + '#' + name;
        }
    }

    public static class Result {

        public static final String NAME_RESULT_CODE_CANCELED = "RESULT_CODE_CANCELED";

        public static enum ResultCode {
            RESULT_CODE_SUCCESSED,
            RESULT_CODE_CANCELED,
            RESULT_CODE_FAILED
        }

        public final ResultCode resultCode;

        public final FailedReason failedReason;

        /**
         * Protected, so results are built through subclasses such as CloudKitSessionResult;
         * failedReason may be null.
         */
        protected Result(ResultCode resultCode, FailedReason failedReason) {
            this.resultCode = resultCode;
            this.failedReason = failedReason;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "resultCode=" + resultCode +
                    ", failedReason=" + failedReason +
                    '}';
        }

        public static abstract class FailedReason {
            public final String name;

            public FailedReason(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return getClass().getSimpleName() + '#' + name;
            }
        }
    }

    public static class StageWithProgress {

        public final Stage stage;

        public final long sessionStartedElapsedRealtime;

        public final int appCount;

        public final long total;

        public final long progress;

        public final long progressFinishedElapsedRealtime;

        /**
         * The shorter constructors fill the omitted total, progress and finish time with 0, and
         * all delegate to the six-argument one.
         */
        public StageWithProgress(Stage stage, long sessionStartedElapsedRealtime, int appCount) {
            this(stage, sessionStartedElapsedRealtime, appCount, 0, 0, 0);
        }

        public StageWithProgress(Stage stage, long sessionStartedElapsedRealtime, int appCount,
                                 long total, long progress) {
            this(stage, sessionStartedElapsedRealtime, appCount, total, progress, 0);
        }

        public StageWithProgress(Stage stage, long sessionStartedElapsedRealtime, int appCount,
                                 long progressFinishedElapsedRealtime) {
            this(stage, sessionStartedElapsedRealtime, appCount, 0, 0,
                    progressFinishedElapsedRealtime);
        }

        public StageWithProgress(Stage stage, long sessionStartedElapsedRealtime, int appCount,
                                 long total, long progress, long progressFinishedElapsedRealtime) {
            this.stage = stage;
            this.sessionStartedElapsedRealtime = sessionStartedElapsedRealtime;
            this.total = total;
            this.progress = progress;
            this.progressFinishedElapsedRealtime = progressFinishedElapsedRealtime;
            this.appCount = appCount;
        }

        @Override
        public String toString() {
            // Prints only the stage and progress, not total, app count or timestamps.
            return "StageWithProgress{" +
                    "stage=" + stage +
                    ", progress=" + progress +
                    '}';
        }
    }

    public interface ExecutionListener {
        /**
         * {@link ExecutionListener#onExecutionComplete()} will be called from UI Thread
         */
        public void onExecutionComplete();
    }

    public interface SessionListener {

        /**
         * {@link SessionListener#onSessionStageProgressChanged()} will be called from UI Thread
         */
        public void onSessionStageProgressChanged();

        /**
         * {@link SessionListener#onSessionStatusChanged()} will be called from UI Thread
         */
        public void onSessionStatusChanged();

        /**
         * {@link SessionListener#onSessionComplete(Context, CloudKitBaseSession, SessionParams)} will be called from UI Thread
         *
         * @param context       本次执行的Context
         * @param session       本次Session结束
         * @param sessionParams 本次Session参数
         */
        public void onSessionComplete(Context context, CloudKitBaseSession session, SessionParams sessionParams);

        void onSinglePkgInfoCompleted(CKPkgInfo pkgInfo);

        void onSizeProgressUpdate(CKPkgInfo pkgInfo);
    }
}
