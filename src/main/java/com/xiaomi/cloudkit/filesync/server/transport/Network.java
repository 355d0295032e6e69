/*
 * Abstract policy deciding which connection a request or transfer may use, with static factories
 * for the concrete policies. Each factory call builds a new instance. allNetWork and
 * forAllowAnyNetwork allow any connection; getDefault, wifiOnly and forAllowFreeNetwork allow only
 * a free one; forMeteredFluxLimit defers to NetworkManager's metered flux limit.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;

public abstract class Network {

    public static class NetworkNotAvailableException extends Exception {
        public NetworkNotAvailableException() {
        }

        public NetworkNotAvailableException(String message) {
            super(message);
        }

        public NetworkNotAvailableException(Throwable cause) {
            super(cause);
        }
    }

    public static Network allNetWork(Context context) {
        return new ConnectionAwareNetwork(context, false);
    }

    public static Network buildConnectionAwareNetworkForTest(Context context, boolean freeNetworkOnly) {
        return new ConnectionAwareNetwork(context, freeNetworkOnly);
    }

    public static Network forAllowAnyNetwork(Context context) {
        return new ConnectionAwareNetwork(context, false);
    }

    public static Network forAllowFreeNetwork(Context context) {
        return new ConnectionAwareNetwork(context, true);
    }

    public static Network forMeteredFluxLimit(Context context) {
        return new MeteredFluxLimitNetwork(context);
    }

    public static Network getDefault(Context context) {
        return forAllowFreeNetwork(context);
    }

    public static Network wifiOnly(Context context) {
        return forAllowFreeNetwork(context);
    }

    /**
     * Implementations throw when the connection this policy allows cannot be acquired.
     */
    public abstract void acquireNetwork(NetworkManager networkManager) throws NetworkNotAvailableException;

    /**
     * Implementations return false in that same case instead of throwing.
     */
    public abstract boolean isNetworkAvailable(NetworkManager networkManager);
}
