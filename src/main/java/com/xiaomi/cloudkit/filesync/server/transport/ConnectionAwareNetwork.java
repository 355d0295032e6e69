/*
 * Network policy that acquires a connection through NetworkManager, allowing either any connection
 * or only a free one according to a flag that can change after construction. acquireNetwork and
 * isNetworkAvailable share one acquisition helper; the first throws on failure and the second
 * returns false.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;

public class ConnectionAwareNetwork extends Network {
    private final Context mContext;
    /**
     * Volatile so that a setFreeNetworkOnly call on another thread is seen by the next acquire or
     * availability check.
     */
    private volatile boolean mFreeNetworkOnly;

    public ConnectionAwareNetwork(Context context, boolean freeNetworkOnly) {
        this.mContext = context;
        this.mFreeNetworkOnly = freeNetworkOnly;
    }

    /**
     * Maps NetworkManager's UnconnectedException to false; any other exception propagates to the
     * caller.
     */
    private static boolean tryAcquireNetwork(NetworkManager networkManager, boolean freeNetworkOnly) {
        if (freeNetworkOnly) {
            try {
                networkManager.acquireFreeNetwork();
            } catch (NetworkManager.UnconnectedException e) {
                return false;
            }
        } else {
            try {
                networkManager.acquireAnyNetwork();
            } catch (NetworkManager.UnconnectedException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void acquireNetwork(NetworkManager networkManager) throws Network.NetworkNotAvailableException {
        if (!tryAcquireNetwork(networkManager, this.mFreeNetworkOnly)) {
            throw new Network.NetworkNotAvailableException("network not available: " + toString());
        }
    }

    public boolean isFreeNetworkOnly() {
        return this.mFreeNetworkOnly;
    }

    /**
     * Makes the same acquire call as acquireNetwork and reports failure as false instead of
     * throwing.
     */
    @Override
    public boolean isNetworkAvailable(NetworkManager networkManager) {
        return tryAcquireNetwork(networkManager, this.mFreeNetworkOnly);
    }

    public void setFreeNetworkOnly(boolean freeNetworkOnly) {
        this.mFreeNetworkOnly = freeNetworkOnly;
    }

    @Override
    public String toString() {
        // mContext is read only here within this class.
        return getClass().getSimpleName() + "{mContext=" + this.mContext + ", mFreeNetworkOnly=" + this.mFreeNetworkOnly + "}";
    }
}
