/*
 * Adds network waiting to a step-driven task. Each step runs against the task's network, and when
 * a step reports that no network is available, that step is saved and the task moves into one of
 * two waiting steps. A waiting step blocks in rounds of up to one minute, woken early by a network
 * configuration change or by notifyWaitNetworkChanged. Once the task's network can be acquired
 * again, the saved step resumes.
 */
package com.xiaomi.cloudkit.filesync.task;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.server.transport.Network;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class RunOnNetworkTask extends BaseTask {

  public static class NetworkTaskContext extends TaskContext {
    public final Network network;

    public NetworkTaskContext(Context context, Account account, Handler listenerHandler,
        Network network) {
      super(context, account, listenerHandler);
      this.network = network;
    }

    public NetworkTaskContext(TaskContext taskContext, Network network) {
      super(taskContext.context, taskContext.account, taskContext.listenerHandler);
      this.network = network;
    }
  }

  public static final class NetworkTaskStep extends RunTaskStep {
    public static final NetworkTaskStep WAIT_FOR_ANY_NETWORK = new NetworkTaskStep(
        "WAIT_FOR_ANY_NETWORK");
    public static final NetworkTaskStep WAIT_FOR_PROPER_NETWORK = new NetworkTaskStep(
        "WAIT_FOR_PROPER_NETWORK");

    private NetworkTaskStep(String token) {
      super(token);
    }

    public static boolean isWaitingNetworkStep(RunTaskStep step) {
      return WAIT_FOR_ANY_NETWORK == step || WAIT_FOR_PROPER_NETWORK == step;
    }
  }

  private final Network network;

  /**
   * The step that hit a missing network; waitForNetwork returns it once the task's own network can
   * be acquired.
   */
  private RunTaskStep pendingStep;
  /**
   * Volatile because notifyWaitNetworkChanged reads it from another thread; set only while a wait
   * round is in progress.
   */
  private volatile CountDownLatch waitLatch;

  public RunOnNetworkTask(NetworkTaskContext taskContext) {
    super(taskContext);
    if (taskContext.network == null) {
      throw new NullPointerException("network == null");
    }
    network = taskContext.network;
  }

  private boolean tryAcquireAnyNetwork(NetworkManager networkManager) {
    try {
      networkManager.acquireSpecificNetwork(Network.forAllowAnyNetwork(this.getContext()));
      return true;
    } catch (Network.NetworkNotAvailableException e) {
      return false;
    }
  }

  /**
   * Loops until the result differs from the current waiting step. Example: in
   * WAIT_FOR_ANY_NETWORK, if some network becomes usable but not the task's own, it returns
   * WAIT_FOR_PROPER_NETWORK; if nothing is usable, it stays in the loop.
   */
  private RunTaskStep waitForNetwork(RunTaskStep currentStep) throws TaskInterruptedException {
    NetworkManager networkManager = NetworkManager.get();
    RunTaskStep nextStep = currentStep;
    while (nextStep == currentStep) {
      CountDownLatch currentLatch = new CountDownLatch(1);
      NetworkManager.NetworkConfigChangedCallback callback = new NetworkManager.NetworkConfigChangedCallback() {
        @Override
        public void onNetworkConfigChangedInMainThread() {
          currentLatch.countDown();
        }
      };
      // Registered before the acquire attempt, so a change that happens during the attempt still
      // counts down this round's latch.
      networkManager.registerNetworkConfigChangedCallback(callback);
      try {
        networkManager.acquireSpecificNetwork(network);
        nextStep = pendingStep;
      } catch (Network.NetworkNotAvailableException e) {
        try {
          waitLatch = currentLatch;
          // The timeout bounds each round, so a missed callback delays the next try by at most a
          // minute.
          currentLatch.await(1, TimeUnit.MINUTES);
          waitLatch = null;
        } catch (InterruptedException interruptedException) {
          networkManager.unregisterNetworkConfigChangedCallback(callback);
          throwTaskInterrupted(interruptedException);
        }
        if (tryAcquireAnyNetwork(networkManager)) {
          nextStep = NetworkTaskStep.WAIT_FOR_PROPER_NETWORK;
        } else {
          nextStep = NetworkTaskStep.WAIT_FOR_ANY_NETWORK;
        }
      }
      // Not reached if throwTaskInterrupted throws; that path unregisters the callback before throwing.
      networkManager.unregisterNetworkConfigChangedCallback(callback);
    }
    return nextStep;
  }

  public Network getNetwork() {
    return network;
  }

  @Override
  protected RunTaskStep runStep(RunTaskStep currentStep)
      throws TaskFailedException, TaskInterruptedException {
    if (NetworkTaskStep.isWaitingNetworkStep(currentStep)) {
      return waitForNetwork(currentStep);
    }
    try {
      return runStep(network, currentStep);
    } catch (Network.NetworkNotAvailableException e) {
      // Remembers the step to resume, then picks the waiting step by whether any network at all
      // can be acquired right now.
      pendingStep = currentStep;
      NetworkManager networkManager = NetworkManager.get();
      return tryAcquireAnyNetwork(networkManager) ? NetworkTaskStep.WAIT_FOR_PROPER_NETWORK
          : NetworkTaskStep.WAIT_FOR_ANY_NETWORK;
    }
  }

  protected abstract RunTaskStep runStep(Network network, RunTaskStep step) throws TaskFailedException, Network.NetworkNotAvailableException;

  public void notifyWaitNetworkChanged() {
    // Copied to a local first, since the waiting thread may clear the field between the null check
    // and countDown.
    CountDownLatch currentLatch = waitLatch;
    if (currentLatch != null) {
      currentLatch.countDown();
    }
  }
}
