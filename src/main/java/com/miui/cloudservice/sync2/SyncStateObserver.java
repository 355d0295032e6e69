/*
 * Collects sync-relevant events from broadcasts, the framework sync status listener, the gallery
 * upload state URI and SIM activation changes, and turns them into two callbacks delivered on the
 * main thread. Most sources call notifySyncStateChanged; one account broadcast calls
 * notifySyncCompleted. Both methods remove any pending post of the same runnable before posting,
 * so a burst of events before the main looper runs yields one callback. registerAll and
 * unregisterAll must be called in pairs; the callback may be set or cleared at any time and is
 * read when the posted task runs.
 */
package com.miui.cloudservice.sync2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.miui.cloudservice.util.CloudHelper;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.cloud.common.XLogger;
import miui.cloud.content.ContentResolver;

public class SyncStateObserver {

    /**
     * Listens to every sync status change type.
     */
    private static final int syncObserverType = ContentResolver.SYNC_OBSERVER_TYPE_ALL();

    private ActivateStatusReceiver.ActivateStatusListener activateListener = new ActivateStatusProxy(this);
    private Object syncStatusHandle;
    private BroadcastReceiver connectivityReceiver = new SyncStatusReceiver(this);
    private BroadcastReceiver simReceiver = new SimStateReceiver(this);
    private ContentObserver uploadStateObserver = new SyncContentObserver(this, null);

    private SyncStatusProxy statusProxy;

    /**
     * The posted runners read this on the main thread; when it is null they do nothing.
     */
    SyncStateCallback callback;

    public interface SyncStateCallback {
        void onStateChanged();
        void onSyncCompleted();
    }


    /**
     * callbackB calls onStateChanged and callbackA calls onSyncCompleted; each instance is reused
     * so removeCallbacks can find its pending post.
     */
    private Runnable callbackB = new SyncCompleteRunner(this);
    private Runnable callbackA = new SyncChangedRunner(this);
    private Handler handler = new Handler(Looper.getMainLooper());

    private static class SyncStatusProxy implements SyncStatusObserver {

        /**
         * Cleared by detachOwner so a status change arriving after removal no longer reaches the
         * observer.
         */
        private SyncStateObserver observer;

        public SyncStatusProxy(SyncStateObserver owner) {
            observer = owner;
        }

        public void detachOwner() {
            observer = null;
        }

        @Override
        public void onStatusChanged(int which) {
            XLogger.verbose("SyncStateChangeObserverProxy",  "sync status observer: " + which);
            // Copied to a local so a concurrent detachOwner between the check and the call cannot
            // cause a null dereference.
            SyncStateObserver owner = observer;
            if (owner != null) {
                owner.notifySyncStateChanged();
            }
        }
    }

    final void notifySyncStateChanged() {
        // Removing first coalesces repeated notifications into a single pending task.
        handler.removeCallbacks(callbackB);
        handler.post(callbackB);
    }

    final void notifySyncCompleted() {
        handler.removeCallbacks(callbackA);
        handler.post(callbackA);
    }

    public void setCallback(SyncStateCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    public void registerAll(Context context) {
        // Registers all five sources; the connectivity receiver is registered only on MIUI UI.
        registerConnectivityReceiver(context);
        registerSimReceiver(context);
        addSyncStatusListener();
        registerUploadObserver(context);
        addActivateListener();
    }

    public void unregisterAll(Context context) {
        // Calling this without a prior registerAll fails: statusProxy is null, and unregistering
        // an unknown receiver throws IllegalArgumentException.
        unregisterConnectivityReceiver(context);
        unregisterSimReceiver(context);
        removeSyncStatusListener();
        unregisterUploadObserver(context);
        removeActivateListener();
    }

    private void registerConnectivityReceiver(Context context) {
        // Register and unregister test the same condition, so it must not change between the two
        // calls.
        if (!CloudHelper.isMiuiUi()) {
            return;
        }
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
       intentFilter.addAction(android.content.Intent.ACTION_DEVICE_STORAGE_LOW);
       intentFilter.addAction(android.content.Intent.ACTION_DEVICE_STORAGE_OK);
       intentFilter.addAction("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
       intentFilter.addAction("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
       context.registerReceiver(connectivityReceiver, intentFilter);
    }
    private void unregisterConnectivityReceiver(Context context) {
        if (!CloudHelper.isMiuiUi()) {
            return;
        }
        context.unregisterReceiver(connectivityReceiver);
    }

    private void addSyncStatusListener() {
        // A new proxy is made on each add; the returned handle is needed to remove the listener.
        statusProxy = new SyncStatusProxy(this);
        syncStatusHandle = android.content.ContentResolver.addStatusChangeListener(syncObserverType, statusProxy);
    }
    private void removeSyncStatusListener() {
        android.content.ContentResolver.removeStatusChangeListener(syncStatusHandle);
        // Detached after removal so a callback already in flight is dropped.
        statusProxy.detachOwner();
    }

    private void registerSimReceiver(Context context) {
        IntentFilter simIntentFilter = new IntentFilter();
        simIntentFilter.addAction("com.xiaomi.X_SIM_INSERTED");
        simIntentFilter.addAction("com.xiaomi.X_SIM_REMOVED");
        context.registerReceiver(simReceiver, simIntentFilter);
    }
    private void unregisterSimReceiver(Context context) {
        context.unregisterReceiver(simReceiver);
    }

    private void registerUploadObserver(Context context) {
        // Passing true also delivers notifications for URIs below uploadState.
        context.getContentResolver().registerContentObserver(GallerySyncStateHelper.uploadStateUri, true, uploadStateObserver);
    }
    private void unregisterUploadObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(uploadStateObserver);
    }

    private void addActivateListener() {
        ActivateStatusReceiver.addListener(activateListener);
    }

    private void removeActivateListener() {
        ActivateStatusReceiver.removeListener(activateListener);
    }

}
