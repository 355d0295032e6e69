/*
 * Tracks the account's cloud sync state and pushes changes to bound clients. When an account
 * exists, onCreate builds a per-authority state map, registers on EventBus and registers a content
 * observer whose listener posts type-1 events. Each type-1 event runs a CheckSyncStateTask off the
 * main thread, with at most one running at a time. A type-2 event carries a finished result: it
 * updates and saves syncState, refreshes the progress notification and calls every registered
 * StateCallback. Clients bind through StateBinder, which is given this service.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.util.SyncPolicyHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;

public class BrivaTorSyncStateService extends Service {

    private static final String TAG = "BrivaTorSyncStateService";

    /**
     * Holds one AuthorityState per account authority, built in init. The same map is passed to
     * each CheckSyncStateTask, which runs off the main thread.
     */
    ConcurrentMap<String, AuthorityState> authorityStates;
    BrivaTorSyncState syncState;

    private Account mAccount;
    private List<String> syncAuthorities;
    /**
     * Starts empty. It is stamped with the current milliseconds when a check is requested while
     * another is still running, and onSyncFinished compares it with the finished check's time.
     */
    private String lastCheckTime;

    private SyncProgressNotifier progressNotifier;
    private CheckSyncStateTask syncTask;
    private SyncStateChangeObserverProxy contentObserver;
    /**
     * Created at the end of init, so it stays null when there is no account.
     */
    RemoteCallbackList<StateCallback> callbacks;

    IBrivaTorSyncStateService.Stub binder = new StateBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Without an account init never ran, so the service stops and is not restarted. With an
     * account it stays sticky: a start carrying extra_show_sync_progress shows progress, any other
     * start stops its own start id, and a null restart intent does neither.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        if (mAccount != null) {
            if (intent != null) {
                if (intent.getBooleanExtra("extra_show_sync_progress", false)) {
                    progressNotifier.showProgress(mAccount, this, startId);
                } else {
                    stopSelf(startId);
                }
            }
            return START_STICKY;
        }
        Log.v(TAG, "Null account and stop self");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        mAccount = ExtraAccountManager.getXiaomiAccount(this);
        if (mAccount != null) {
            init(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        release(this);
    }

    /**
     * EventBus registration comes before the observer is registered, so events from the observer
     * already have a subscriber.
     */
    private void init(Context context) {
        Log.v(TAG, "init()");
        syncAuthorities = CloudSyncUtils.getAllAuthorities(mAccount);

        syncState = BrivaTorSyncState.UNKNOWN;
        authorityStates = new ConcurrentHashMap<>();
        for (String authority : syncAuthorities) {
            authorityStates.put(authority, new AuthorityState(authority));
        }
        lastCheckTime = "";
        EventBus.getDefault().register(this);
        progressNotifier = new SyncProgressNotifier();
        contentObserver = new SyncStateChangeObserverProxy();
        contentObserver.setStateChangeListener(new SyncStateChangeObserverProxy.OnStateChangeListener() {
            @Override
            public void onStateChange() {
                // Both listener methods post the same type-1 event, which onEventMainThread turns
                // into a state check.
                EventBus.getDefault().post(new SyncStateEvent(1, false, null, null));
            }

            @Override
            public void onAccountChange() {
                EventBus.getDefault().post(new SyncStateEvent(1, false, null, null));
            }
        });
        contentObserver.register(this);
        callbacks = new RemoteCallbackList<>();
    }

    /**
     * Also runs from onDestroy when init never ran, hence the null checks. cancel(true) allows a
     * running check to be interrupted.
     */
    private void release(Context context) {
        if (progressNotifier != null) {
            progressNotifier.dismiss(context);
        }
        if (contentObserver != null) {
            contentObserver.unregister(context);
        }

        EventBus.getDefault().unregister(this);
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
    }

    /**
     * Sums the dirty counts and skips -1 as unknown. For example, counts 3, -1 and 2 give 5.
     */
    int getTotalDirtyCount() {
        int dirtyCount = 0;
        for (String authority : authorityStates.keySet()) {
            int count = authorityStates.get(authority).getDirtyCount();
            if (count != -1) {
                dirtyCount += count;
            }
        }

        return dirtyCount;
    }

    /**
     * Works like getTotalDirtyCount, but only authorities with sync enabled contribute.
     */
    int getTotalPendingCount() {
        int pendingCount = 0;
        for (String authority : authorityStates.keySet()) {
            AuthorityState state = authorityStates.get(authority);
            if (state.isSyncEnabled()) {
                int count = state.getPendingCount();
                if (count != -1) {
                    pendingCount += count;
                }
            }
        }
        return pendingCount;
    }

    BrivaTorSyncState getSyncState() {
        return syncState;
    }

    /**
     * Clients receive the state name as a string, so null is mapped to UNKNOWN first.
     * beginBroadcast must be paired with finishBroadcast. A RemoteException from one client is
     * printed, and the loop goes on to the others.
     */
    private void notifyCallbacks(BrivaTorSyncState state) {
        if (state == null) {
            state = BrivaTorSyncState.UNKNOWN;
        }
        String stateName = state.name();
        Log.v(TAG, "callbackSyncState: " + stateName);
        int N = callbacks.beginBroadcast();
        Log.v(TAG, "callbackSyncState: " + N);
        for (int i = 0; i < N; i++) {
            StateCallback callback = callbacks.getBroadcastItem(i);
            try {
                callback.onStateChanged(stateName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Given this method name, EventBus delivers each posted SyncStateEvent here on the main
     * thread. Types other than 1 and 2 are ignored.
     */
    public void onEventMainThread(SyncStateEvent event) {
        int type = event.getType();
        Log.v(TAG, "onEventMainThread: type: " + type);
        // 1: start a state check, 2: a state check has finished
        if (type == 1) {
            startSyncCheck(event);
        } else if (type == 2) {
            onSyncFinished(event);
        }
    }

    private void startSyncCheck(SyncStateEvent event) {
        // A request made while a check is running is not queued. Instead it is stamped in
        // lastCheckTime so the running check's finish can detect it.
        if (syncTask == null || syncTask.getStatus() == AsyncTask.Status.FINISHED) {
            syncTask = new CheckSyncStateTask(getApplicationContext(), mAccount, authorityStates, lastCheckTime);
            syncTask.setForceCheck(event.isForce());
            syncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            lastCheckTime = String.valueOf(System.currentTimeMillis());
            Log.v(TAG, "Sync state is being checked.");
        }
    }

    /**
     * Every finished check saves its state and calls back. A forced check also requests sync for
     * each authority when policy allows.
     */
    private void onSyncFinished(SyncStateEvent event) {
        syncState = event.getSyncState();
        StatePrefs.saveSyncState(this, syncState);

        if (event.isForce() && SyncConditions.isSyncEnabledByPolicy(this)) {
            for (String authority : syncAuthorities) {
                SyncPolicyHelper.requestSync(this, mAccount, authority);
            }
        }
        progressNotifier.updateProgress(this, authorityStates);
        notifyCallbacks(syncState);

        // A differing time means startSyncCheck stamped a request while this check ran. The
        // observer is therefore notified so that request is not lost.
        if (!lastCheckTime.equals(event.getCheckTime())) {
            contentObserver.notifyChanged();
        }
    }
}
