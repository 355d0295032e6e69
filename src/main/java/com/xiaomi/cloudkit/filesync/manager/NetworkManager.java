/*
 * Tracks device connectivity for file sync through a process-wide instance that init creates and
 * that registers a connectivity broadcast receiver. Each real connectivity change notifies
 * registered callbacks and, when a network is up and sync was waiting on one, clears that wait
 * flag and asks the sync session helper to resume. The acquire methods let callers check network
 * conditions before transferring, returning normally when the condition holds and otherwise
 * throwing a subclass of UnavailableException.
 */
package com.xiaomi.cloudkit.filesync.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.helper.SyncConfigHelper;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.TrafficMeteredFluxMonitor;
import com.xiaomi.cloudkit.filesync.session.helper.SyncSessionHelper;

import java.util.LinkedList;
import java.util.List;

public class NetworkManager {

    private final Context context;
    private TrafficMeteredFluxMonitor fluxMonitor;

    /**
     * Null until init runs, so get returns null before then.
     */
    private static volatile NetworkManager instance;

    /**
     * Guarded by this object's lock; each registered callback appears once.
     */
    private final List callbacks;

    /**
     * A second call replaces the instance and registers one more receiver.
     */
    public static void init(Context context) {
        instance = new NetworkManager(context);
        instance.registerConnectivityReceiver();
    }

    public static NetworkManager get() {
        return instance;
    }

    private NetworkManager(Context context) {
        this.context = context;
        this.callbacks = new LinkedList();
        this.fluxMonitor = new TrafficMeteredFluxMonitor();
    }

    private void registerConnectivityReceiver() {
        // Without a handler argument, onReceive runs on the main thread, so callbacks are invoked
        // there.
        context.registerReceiver(new NetworkChangedReceiver(),
                new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Holds the same lock as register and unregister, so the list can't change during iteration;
     * callbacks run while the lock is held.
     */
    private synchronized void notifyConfigCallbacks() {
            for (NetworkConfigChangedCallback callback : (List<NetworkConfigChangedCallback>)callbacks) {
                callback.onNetworkConfigChangedInMainThread();
            }
    }

    private void onConnectivityChanged() {
        CKLogger.i("NetworkManager", "onConnectivityChanged");
        // Callbacks are told of every change, before any check of whether a network is actually
        // up.
        notifyConfigCallbacks();
        if (isAnyNetworkAvailable()) {
            // Resumes only if sync had recorded that it was waiting for a network; clearing the
            // flag means later changes skip this until it is set again.
            if (SyncConfigHelper.getRequireNetworkForSync(context)) {
                SyncConfigHelper.setRequireNetworkForSync(context, false);
                SyncSessionHelper.notifySyncOrStartSessionLate(context);
            }
        }
    }

    public boolean isAnyNetworkAvailable() {
        return com.xiaomi.cloudkit.filesync.manager.ConnectivityManager.get(context).isNetworkConnected();
    }

    public void acquireAnyNetwork()
            throws  UnconnectedException {
        if (!com.xiaomi.cloudkit.filesync.manager.ConnectivityManager.get(context).isNetworkConnected()) {
            throw new UnconnectedException();
        }
    }

    /**
     * Returns normally only when a free network is connected, so a metered connection alone fails.
     */
    public void acquireFreeNetwork() throws UnconnectedException {
        if (com.xiaomi.cloudkit.filesync.manager.ConnectivityManager.get(context).isFreeNetworkConnected()) {
            return;
        }

        throw new UnconnectedException();
    }

    public void acquireAnyNetworkUnderMeteredFluxLimit() throws UnconnectedException, FluxLimitExcessException, UnknownStateException {
        // Checks run in order: no connection throws UnconnectedException; a free network passes
        // without consulting the monitor; a missing monitor throws UnknownStateException.
        if (!com.xiaomi.cloudkit.filesync.manager.ConnectivityManager.get(context).isNetworkConnected()) {
            throw new UnconnectedException();
        }

        // metered flux consuming
        if (com.xiaomi.cloudkit.filesync.manager.ConnectivityManager.get(context).isFreeNetworkConnected()) {
            return;
        }

        if (fluxMonitor == null) {
            throw new UnknownStateException("Unknown traffic metered bytes");
        }

        fluxMonitor.getTrafficMeteredFluxBytes();
    }

    public void acquireSpecificNetwork(Network toAcquire)
            throws Network.NetworkNotAvailableException {
        // The target network does its own acquisition with this manager and throws if unavailable.
        toAcquire.acquireNetwork(this);
    }

    public void setMeteredFluxLimit(long bytes) {
    }

    public void unsetMeteredFluxLimit() {
    }

    /**
     * Common base so callers can catch every acquire failure with one handler.
     */
    public static class UnavailableException extends Exception {

        public UnavailableException() {
            super();
        }

        public UnavailableException(String message){
            super(message);
        }

        public UnavailableException(Throwable throwable){
            super(throwable);
        }
    }

    public static class FluxLimitExcessException extends UnavailableException {

        public FluxLimitExcessException(String message){
            super(message);
        }
    }

    public static class UnknownStateException extends UnavailableException {

        public UnknownStateException(String message){
            super(message);
        }
    }

    public static class UnconnectedException extends UnavailableException {}

    private class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for this sticky action delivers the current state at once; skipping it
            // leaves only later changes.
            if (isInitialStickyBroadcast()) {
                return;
            }
            dispatchConnectivityChanged(NetworkManager.this);
        }
    }

    /**
     * Lets the inner receiver reach the private handler of the instance it belongs to.
     */
    static void dispatchConnectivityChanged(NetworkManager manager) {
        manager.onConnectivityChanged();
    }

    public interface NetworkConfigChangedCallback {
        void onNetworkConfigChangedInMainThread();
    }

    public synchronized void registerNetworkConfigChangedCallback(NetworkConfigChangedCallback callback) {
        // Duplicates, judged by equals, are ignored so a callback is not notified twice per
        // change.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public synchronized void unregisterNetworkConfigChangedCallback(NetworkConfigChangedCallback callback) {
        // Removing a callback that was never registered does nothing.
        callbacks.remove(callback);
    }

}
