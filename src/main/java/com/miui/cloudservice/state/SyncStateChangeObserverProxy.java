/*
 * Turns several kinds of system signal into callbacks on one OnStateChangeListener. The signals
 * are connectivity and storage broadcasts, SIM insert and remove broadcasts, sync status changes,
 * changes under the gallery upload-state URI, and SIM activation events. Every source calls
 * notifyChanged, except the login-accounts broadcast with update type 2, which calls
 * notifyAccountChanged. Both methods drop any pending copy of their runnable and post it again on
 * a main-looper handler, so a burst of events gives one callback of each kind, run on the main
 * thread. register and unregister must be called as a pair with the same context.
 */
package com.miui.cloudservice.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.miui.cloudservice.util.CloudHelper;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.cloud.common.XLogger;
import miui.cloud.content.ContentResolver;

/**
 * 同步状态变化的观察者代理，对上 UI 层提供统一的调用方法。
 */
public class SyncStateChangeObserverProxy {
    /**
     * Mask passed to addStatusChangeListener; it is the miui ContentResolver's
     * SYNC_OBSERVER_TYPE_ALL value, so a change of any observed sync type triggers a refresh.
     */
    private static final int SYNC_STATUS_MASK = ContentResolver.SYNC_OBSERVER_TYPE_ALL();
    /**
     * Read by the posted runnables only when they run, so setting or removing the listener also
     * affects callbacks that are already queued.
     */
    private OnStateChangeListener mStateChangeListener;
    /**
     * Handle returned by addStatusChangeListener; unregisterSyncStatusObserver needs it to remove
     * the observer, and it stays null until register has run.
     */
    private Object mSyncStatusObserverHandle;
    /**
     * Any activation event for any SIM id only asks for a general refresh; the SIM id and event
     * are logged and the extras are ignored.
     */
    private ActivateStatusReceiver.ActivateStatusListener mActivateStatusListener =
            new ActivateStatusReceiver.ActivateStatusListener() {
        @Override
        public void onActivateStatusChanged(int simId, ActivateStatusReceiver.Event event,
                Bundle extras) {
            XLogger.debug("SyncStateChangeObserverProxy", "sim: %s, activateStatusChanged: %s",
                    simId, event);
            notifyChanged();
        }
    };
    /**
     * Registered only when CloudHelper.isMiuiUi() is true; the connectivity, storage-low,
     * storage-ok and brivator-status actions each trigger a general refresh, while the
     * login-accounts action goes through a type check instead.
     */
    private BroadcastReceiver mInnerSyncStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            XLogger.logi("SyncStateChangeObserverProxy", "broadcast received");
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                XLogger.logi("SyncStateChangeObserverProxy", "connectivity changed");
                // 网络变化
                notifyChanged();
            } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                // 存储空间变化
                XLogger.logi("SyncStateChangeObserverProxy", "device storage low");
                notifyChanged();
            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                // 存储空间变化
                XLogger.logi("SyncStateChangeObserverProxy", "device storage ok");
                notifyChanged();
            } else if ("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(action)) {
                // 云服务状态变化
                XLogger.logi("SyncStateChangeObserverProxy", "brivator status changed");
                notifyChanged();
            } else if ("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"
                    .equals(action)) {
                // 登录账号发生变化
                int type = intent.getIntExtra(
                        "extra_update_type", -1);
                XLogger.debug("SyncStateChangeObserverProxy", "account type %s", type);
                // Only update type 2 produces an account callback; any other value, including the
                // -1 default when the extra is missing, is logged and dropped.
                if (type == 2) {
                    notifyAccountChanged();
                }
            }
        }
    };
    /**
     * Both SIM actions are logged, but notifyChanged runs for every intent this receiver gets,
     * whether or not one of the two actions matched.
     */
    private BroadcastReceiver mSIMStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.xiaomi.X_SIM_INSERTED".equals(action)) {
                XLogger.logi("SyncStateChangeObserverProxy", "X_SIM_INSERTED");
            } else if ("com.xiaomi.X_SIM_REMOVED".equals(action)) {
                XLogger.logi("SyncStateChangeObserverProxy", "X_SIM_REMOVED");
            }
            notifyChanged();
        }
    };
    /**
     * Created without a Handler; notifyChanged reposts to the main looper, so it does not matter
     * which thread delivers onChange.
     */
    private ContentObserver mInnerGalleryContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form is forwarded to the two-argument form, so either entry point
            // gives exactly one refresh; the URI is never used.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            XLogger.logi("mInnerGalleryContentObserver change");
            notifyChanged();
        }
    };
    private SyncStatusObserver mInnerSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // The which bitmask is only logged; every status change leads to the same refresh.
            XLogger.logi("SyncStateChangeObserverProxy", "sync status observer: " + which);
            notifyChanged();
        }
    };

    private Runnable mNotifyChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check lets removeStateChangeListener silence a callback that was posted
            // before the listener was cleared.
            if (mStateChangeListener != null) {
                mStateChangeListener.onStateChange();
            }
        }
    };

    private Runnable mNotifyAccountChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mStateChangeListener != null) {
                mStateChangeListener.onAccountChange();
            }
        }
    };

    /**
     * Main-looper handler, so listener callbacks always run on the main thread, whichever thread
     * raised the event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void removeStateChangeListener() {
        mStateChangeListener = null;
    }

    public void register(Context context) {
        registerInnerStateReceiverIfNeeded(context);
        registerXSIMStateChangeReceiver(context);
        registerSyncStatusObserver();
        registerGalleryContentObserver(context);
        registerActivateStatusReceiverObserver();
    }

    private void registerInnerStateReceiverIfNeeded(Context context) {
        // only registered on MIUI systems
        if (!CloudHelper.isMiuiUi()) {
            return;
        }
        // register inner receiver
        final IntentFilter innerFilter = new IntentFilter();
        innerFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        innerFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        innerFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        innerFilter.addAction("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
        innerFilter.addAction("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
        context.registerReceiver(mInnerSyncStateReceiver, innerFilter);
    }

    private void registerXSIMStateChangeReceiver(Context context) {
        // register sim change status
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.X_SIM_INSERTED");
        filter.addAction("com.xiaomi.X_SIM_REMOVED");
        context.registerReceiver(mSIMStateReceiver, filter);
    }

    private void registerSyncStatusObserver() {
        mSyncStatusObserverHandle = android.content.ContentResolver.addStatusChangeListener(
                SYNC_STATUS_MASK, mInnerSyncStatusObserver);
    }

    /**
     * notifyForDescendants is true, so a change to any URI below the gallery upload-state URI also
     * triggers a refresh.
     */
    private void registerGalleryContentObserver(Context context) {
        context.getContentResolver().registerContentObserver(
                BrivaTorSyncStateProviderHelper.GALLERY_PROVIDER_UPLOAD_STATE_URI, true,
                mInnerGalleryContentObserver);
    }

    private void registerActivateStatusReceiverObserver() {
        ActivateStatusReceiver.addListener(mActivateStatusListener);
    }

    /**
     * Undoes register step by step; unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so call this only after register on the same context.
     */
    public void unregister(Context context) {
        unregisterInnerStateReceiver(context);
        unregisterXSIMStateChangeReceiver(context);
        unregisterSyncStatusObserver();
        unregisterGalleryContentObserver(context);
        unregisterActivateStatusReceiverObserver();
    }

    private void unregisterInnerStateReceiver(Context context) {
        // Same isMiuiUi check as at registration, so this receiver is unregistered only where it
        // was registered; the two checks must stay in step.
        if (!CloudHelper.isMiuiUi()) {
            return;
        }
        context.unregisterReceiver(mInnerSyncStateReceiver);
    }

    private void unregisterXSIMStateChangeReceiver(Context context) {
        context.unregisterReceiver(mSIMStateReceiver);
    }

    private void unregisterSyncStatusObserver() {
        // Uses the handle stored by registerSyncStatusObserver.
        android.content.ContentResolver.removeStatusChangeListener(mSyncStatusObserverHandle);
    }

    private void unregisterGalleryContentObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(mInnerGalleryContentObserver);
    }

    private void unregisterActivateStatusReceiverObserver() {
        ActivateStatusReceiver.removeListener(mActivateStatusListener);
    }

    /**
     * Remove then post coalesces events: if a connectivity broadcast and a storage broadcast both
     * arrive before the main thread runs, the listener gets one onStateChange.
     */
    void notifyChanged() {
        mHandler.removeCallbacks(mNotifyChangeRunnable);
        mHandler.post(mNotifyChangeRunnable);
    }

    /**
     * Uses its own runnable, so a pending general refresh never absorbs an account change and the
     * reverse.
     */
    private void notifyAccountChanged() {
        mHandler.removeCallbacks(mNotifyAccountChangeRunnable);
        mHandler.post(mNotifyAccountChangeRunnable);
    }

    /**
     * 同步状态发生变化，通过该接口异步通知调用方。
     */
    public interface OnStateChangeListener {
        void onStateChange();
        /**
         * Called only for login-account broadcasts with update type 2; onStateChange covers every
         * other source.
         */
        void onAccountChange();
    }
}
