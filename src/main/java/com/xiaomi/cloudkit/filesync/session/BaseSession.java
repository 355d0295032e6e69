/*
 * Runs one session through three phases: waiting before exec, executing while a context is held,
 * and ended once finishWithResult runs. Subclasses supply the stage, cancel, start and event
 * hooks. Cancels and events that arrive before exec are remembered and handed to onStart; after
 * that, events go straight to handleEvent. Every listener callback is posted to a main-looper
 * Handler, so it runs later on the main thread in post order and never inside the call that caused
 * it. A session executes at most once, because exec refuses both a second start and a start after
 * the end.
 */
package com.xiaomi.cloudkit.filesync.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.cloudkit.filesync.session.params.SessionParams;
import com.xiaomi.cloudkit.filesync.utils.ThreadGuard;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseSession {
  /**
   * Told when a finished session has released its context; this is the last of the callbacks that
   * finishWithResult posts.
   */
  public interface ExecutionListener {
    void onExecutionComplete();
  }

  /**
   * Receives status, stage-progress and completion notices, which are always posted to the main
   * thread rather than called directly.
   */
  public interface SessionListener {
    void onSessionComplete(Context context, BaseSession session, SessionParams params);

    void onSessionStatusChanged();

    void onSessionStageProgressChanged();
  }

  /**
   * 代表一次Session的事件
   */
  protected interface Event {
  }

  /**
   * Subclasses may define their own stages; WAITING and END are the only ones getExecStage returns
   * without asking the subclass.
   */
  public static class Stage {
    public final static Stage WAITING = new Stage("WAITING");
    public final static Stage END = new Stage("END");

    public final String name;

    public Stage(final String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      // Prints the runtime class and the name, e.g. Stage#WAITING.
      return getClass().getSimpleName() + "#" + name;
    }
  }

  public static class Result {
    public static abstract class FailedReason {
      public final String name;

      public FailedReason(String name) {
        this.name = name;
      }

      @Override
      public String toString() {
        return getClass().getSimpleName() + "#" + name;
      }
    }
    public enum ResultCode {
      /**
       * 同步成功
       */
      RESULT_CODE_SUCCESSED,
      /**
       * 同步中被取消
       */
      RESULT_CODE_CANCELED,
      /**
       * 同步失败
       */
      RESULT_CODE_FAILED,
    }

    public final ResultCode resultCode;
    public final FailedReason failedReason;

    /**
     * Protected, so only subclasses create results; nothing here forces failedReason to match
     * resultCode.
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
  }

  private final SessionParams sessionParams;
  private final SessionListener sessionListener;

  /**
   * Set by exec and cleared only by the last runnable that finishWithResult posts; together with
   * finished it marks the phase.
   */
  private Context context;
  /**
   * Can become true before exec, in which case onStart receives it as initialCanceled.
   */
  private boolean canceled;

  private boolean finished;
  private Result result;
  private ExecutionListener executionListener;

  /**
   * Holds events dispatched before exec; as a HashSet, equal events collapse into one and arrival
   * order is not kept.
   */
  private Set<Event> pendingEvents;
  /**
   * Bound to the main looper, so every listener notice runs on the main thread no matter which
   * thread triggered it.
   */
  private Handler handler;

  private final String tag = "BaseSession";

  public BaseSession(final SessionParams sessionParams,
                     final SessionListener sessionListener) {
    if (null == sessionParams) {
      throw new NullPointerException("sessionParams == null");
    }

    if (null == sessionListener) {
      throw new NullPointerException("sessionListener == null");
    }

    this.sessionParams = sessionParams;
    this.sessionListener = sessionListener;
    this.handler = new Handler(Looper.getMainLooper());
    this.pendingEvents = new HashSet<Event>();
  }

  protected abstract Stage getCurrentStage();

  protected abstract void onCancel();

  protected abstract void onStart(boolean initialCanceled, Set<Event> initialPendingEvents);

  protected abstract void handleEvent(Event event);

  public final void cancel() {
    // After the end, cancel does nothing and canceled keeps its value.
    if (finished) {
      return;
    }

    // The prior value decides whether to notify: only the first cancel posts a status change, and
    // later calls stay silent.
    final boolean originCanceled = canceled;
    canceled = true;
    // onCancel runs only while executing, and it runs again on each repeated cancel; before exec,
    // the flag alone carries the cancel into onStart.
    if (null != context) {
      onCancel();
    }

    if (originCanceled != canceled) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          sessionListener.onSessionStatusChanged();
        }
      });
    }
  }

  public final boolean exec(final Context context, final ExecutionListener executionListener) {
    if (null == context) {
      throw new NullPointerException("context == null");
    }

    if (null == executionListener) {
      throw new NullPointerException("executionListener == null");
    }

    // A session starts only once: after the end, or while a context is already held, exec returns
    // false and leaves state untouched.
    if (finished) {
      return false;
    }

    if (null != this.context) {
      return false;
    }

    this.context = context;
    this.executionListener = executionListener;

    // onStart gets a read-only view of the live set, not a copy, so it must use the events before
    // returning; the clear on the next line empties that same view.
    onStart(canceled, Collections.unmodifiableSet(pendingEvents));
    pendingEvents.clear();

    // Stage progress is posted before status, and both run only after exec has returned true.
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

  protected final void finishWithResult(final Result result) {
    ThreadGuard.checkRunInMainThread("should be called in the main thread");

    if (null == result) {
      throw new NullPointerException("null == result");
    }

    // Finishing before exec, or finishing twice, throws instead of overwriting the first result.
    if (finished || null == context) {
      throw new IllegalStateException("not executing or has finished");
    }
    this.result = result;
    finished = true;

    // Four notices are queued in order (progress, status, complete, release), and the handler runs
    // them first-in first-out.
    handler.post(new Runnable() {
      public void run() {
        sessionListener.onSessionStageProgressChanged();
      }
    });
    handler.post(new Runnable() {
      public void run() {
        sessionListener.onSessionStatusChanged();
      }
    });
    handler.post(new Runnable() {
      public void run() {
        sessionListener.onSessionComplete(context, BaseSession.this, sessionParams);
      }
    });
    // The context is cleared only here, after onSessionComplete has read it, so that callback
    // still sees a non-null context; meanwhile requireContext already throws because finished is
    // set.
    handler.post(new Runnable() {
      public void run() {
        context = null;
        executionListener.onExecutionComplete();
      }
    });
  }

  protected final Context requireContext() {
    // Throws before exec and as soon as finished is set, even while the context is still held.
    if (finished || null == context) {
      throw new IllegalStateException("should only be called during executing");
    }

    return context;
  }

  public final Stage getExecStage() {
    // finished is checked before context, so in the gap before the release runnable runs, the
    // stage is already END.
    if (finished) {
      return Stage.END;
    }

    if (null == context) {
      return Stage.WAITING;
    }
    Stage stage = getCurrentStage();
    // A null stage from the subclass is treated as a programming error and thrown.
    if (null == stage) {
      throw new IllegalArgumentException("should not return a null stage");
    }
    return stage;
  }

  public Result getResult() {
    return result;
  }

  protected final SessionParams getParams() {
    return sessionParams;
  }

  protected final void dispatchEvent(Event event) {
    ThreadGuard.checkRunInMainThread("should be called in the main thread");

    // Events that arrive after the end are dropped silently.
    if (finished) {
      return;
    }

    if (null != context) {
      handleEvent(event);
    } else {
      // Queued until exec hands them to onStart.
      pendingEvents.add(event);
    }
  }

  public boolean isCanceled() {
    return canceled;
  }

  /**
   * Only forwards to the params; it does not call exec and changes no session state.
   */
  public final void start(Context context) {
    sessionParams.startExecEnvironment(context);
  }

}
