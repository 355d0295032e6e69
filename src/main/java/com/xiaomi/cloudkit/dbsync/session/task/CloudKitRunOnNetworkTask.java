/*
 * Base task that runs each step on a given Network and, when that network is unavailable, moves
 * into one of two waiting steps until it can be acquired. executeStep saves the failed step in
 * pendingStep. It picks WAIT_FOR_PROPER_NETWORK if any network can be acquired, else
 * WAIT_FOR_ANY_NETWORK. waitForNetwork registers a config-change callback, retries the target
 * network and returns pendingStep on success; otherwise it waits up to a minute and re-checks.
 * Subclasses supply executeOnNetwork.
 */
package com.xiaomi.cloudkit.dbsync.session.task;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.server.transport.Network;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class CloudKitRunOnNetworkTask extends CloudKitTask {
    /**
     * Step that failed for lack of network; set in executeStep before a waiting step is returned,
     * and returned by waitForNetwork once the network is acquired.
     */
    private RunTaskStep pendingStep;
    private final Network network;

    public CloudKitRunOnNetworkTask(NetworkTaskContext context) {
        super(context);
        this.network = context.network;
        if (network == null) {
            throw new NullPointerException("network == null");
        }

    }

    /**
     * True when a network from Network.forAllowAnyNetwork can be acquired; the not-available
     * exception is swallowed and reported as false.
     */
    private boolean tryAcquireAnyNetwork(NetworkManager networkManager) {
        boolean acquired = false;
        try {
            networkManager.acquireSpecificNetwork(Network.forAllowAnyNetwork(getContext()));
            acquired = true;
        } catch (Network.NetworkNotAvailableException tr) {
            // ignore
        }
        return acquired;
    }

    /**
     * 等待可用网络
     *
     * @param currentStep 当前的步骤 （只可能是 {@link NetworkTaskStep#WAIT_FOR_ANY_NETWORK}
     *                    或 {@link NetworkTaskStep#WAIT_FOR_PROPER_NETWORK}）
     * @return 执行步骤
     * @throws TaskInterruptedException 如果执行任务被中断
     */
    private RunTaskStep waitForNetwork(RunTaskStep currentStep) throws TaskInterruptedException {
        // 阻塞至上层触发网络变化监听为止
        final NetworkManager networkManager = NetworkManager.get();

        RunTaskStep step = currentStep;
        // Loops only while the state is unchanged. Example: entering with WAIT_FOR_ANY_NETWORK, if
        // no network appears the step stays the same and another pass runs. If some network
        // appears, the step becomes WAIT_FOR_PROPER_NETWORK and the method returns that. Success
        // returns pendingStep.
        while(step == currentStep) {
            // A fresh latch and callback on each pass, because a CountDownLatch cannot be reset
            // once counted down.
            final CountDownLatch latch = new CountDownLatch(1);
            final NetworkManager.NetworkConfigChangedCallback callback = new NetworkManager.NetworkConfigChangedCallback() {
                @Override
                public void onNetworkConfigChangedInMainThread() {
                    latch.countDown();
                }
            };

            networkManager.registerNetworkConfigChangedCallback(callback);
            try {
                // 尝试请求
                networkManager.acquireSpecificNetwork(network);
                // 网络可用，回到等待网络前的步骤
                step = pendingStep;

            } catch (Network.NetworkNotAvailableException ignore) {
                // 如果抛错，进入这里等待本次网络事件监听为止
                try {
                    // 等待一分钟也没有触发，继续try
                    latch.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    // Converts the interrupt into a TaskInterruptedException; the callback is
                    // unregistered first on this path.
                    networkManager.unregisterNetworkConfigChangedCallback(callback);
                    throwInterrupted(e);
                }
                // 不管有没有触发处理，再尝试一次，判断网络可用情况
                if (tryAcquireAnyNetwork(networkManager)) {
                    step = NetworkTaskStep.WAIT_FOR_PROPER_NETWORK;
                } else {
                    step = NetworkTaskStep.WAIT_FOR_ANY_NETWORK;
                }
            }
            // Unregisters on both the success and the not-available path, so callbacks do not
            // accumulate across passes.
            networkManager.unregisterNetworkConfigChangedCallback(callback);
        }
        return step;
    }

    @Override
    protected RunTaskStep executeStep(RunTaskStep step) throws TaskInterruptedException {
        // Waiting steps never reach executeOnNetwork; they block in waitForNetwork until the state
        // changes.
        if (NetworkTaskStep.isWaitingNetworkStep(step)) {
            // pending
            return waitForNetwork(step);
        }

        try {
            return executeOnNetwork(network, step);
        } catch (Network.NetworkNotAvailableException e) {
            // Remembered so waitForNetwork can resume this step. If any network is acquirable, the
            // task waits for the specific one; if none is, it waits for any network first.
            pendingStep = step;
            return tryAcquireAnyNetwork(NetworkManager.get()) ? NetworkTaskStep.WAIT_FOR_PROPER_NETWORK
                    : NetworkTaskStep.WAIT_FOR_ANY_NETWORK;
        }
    }

    public Network getNetwork() {
        return network;
    }

    protected abstract RunTaskStep executeOnNetwork(Network network, RunTaskStep step)
            throws Network.NetworkNotAvailableException;

    public static final class NetworkTaskStep extends RunTaskStep {

        /**
         * 等待任何可用的网络连接
         */
        public static final NetworkTaskStep WAIT_FOR_ANY_NETWORK = new NetworkTaskStep("WAIT_FOR_ANY_NETWORK");

        /**
         * 等待满足指定条件的网络
         */
        public static final NetworkTaskStep WAIT_FOR_PROPER_NETWORK = new NetworkTaskStep("WAIT_FOR_PROPER_NETWORK");

        private NetworkTaskStep(String stepName) {
            super(stepName);
        }

        /**
         * 判断是否为等待网络的步骤
         *
         * @see #WAIT_FOR_ANY_NETWORK
         * @see #WAIT_FOR_PROPER_NETWORK
         */
        public static boolean isWaitingNetworkStep(RunTaskStep step) {
            // Identity comparison is enough because the constructor is private and this class
            // creates only these two instances.
            return WAIT_FOR_ANY_NETWORK == step
                    || WAIT_FOR_PROPER_NETWORK == step;
        }
    }

    /**
     * Carries the Network the task must run on; the CloudKitRunOnNetworkTask constructor throws if
     * it is null.
     */
    public static class NetworkTaskContext extends TaskContext {
        public final Network network;
        public NetworkTaskContext(Context context, Account account, Handler listenerHandler, Network network) {
            super(context, account, listenerHandler);
            this.network = network;
        }
    }
}
