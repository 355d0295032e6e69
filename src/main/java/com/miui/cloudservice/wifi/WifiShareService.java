/*
 * Runs wifi-share upload, download and feedback operations one at a time on a background handler
 * thread, started either by intents or by binder calls. Each request becomes a Message whose what
 * is 0, 1 or 2 and whose obj is the account; the worker fetches an auth token, builds a
 * WifiSyncManager and calls the matching operation. Binder callers also register a response
 * callback in mSessions tagged with an event, and when an operation of that event finishes, each
 * callback registered for that event gets onResult or onError and is removed. mSessions is touched
 * by binder threads, the worker thread and death notifications, so every access synchronizes on
 * it.
 */
package com.miui.cloudservice.wifi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.IWifiShareManagerResponse;
import miui.net.IWifiShareManagerService;
import miui.net.exception.MiCloudServerException;

public class WifiShareService extends Service {

    /**
     * Bound to mWorkThread's looper, so blocking token and network calls run serially off the main
     * thread.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Created on the first bind and reused, so every client binds to the same stub.
     */
    private IWifiShareManagerService mService;

    private final List<RemoteObj> mSessions = new LinkedList<RemoteObj>();

    /**
     * Declared in the same order as message ids 0, 1 and 2.
     */
    public enum EVENT {
        EVENT_UPLOAD_WIFI,
        EVENT_DOWNLOAD_WIFI,
        EVENT_FEEDBACK
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mWorkThread = new HandlerThread("WorkHandlerThread");
        mWorkThread.start();
        mWorkHandler = new WorkThread(mWorkThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Clears queued requests for all three ids before the looper quits; an operation already
        // running still finishes.
        mWorkHandler.removeMessages(0);
        mWorkHandler.removeMessages(1);
        mWorkHandler.removeMessages(2);
        mWorkThread.quit();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, queues nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // -1 marks an unknown action, which starts the service but queues nothing.
        int msgId = -1;
        if ("com.xiaomi.action.WIFI_SHARE_UPLOAD".equals(action)) {
            msgId = 0;
        } else if ("com.xiaomi.action.WIFI_SHARE_DOWNLOAD".equals(action)) {
            msgId = 1;
        } else if ("com.xiaomi.action.WIFI_SHARE_FEEDBACK".equals(action)) {
            msgId = 2;
        }
        if (mWorkHandler != null && msgId != -1) {
            Message msg = mWorkHandler.obtainMessage(msgId);
            // Intent-started requests register no callback, so their result reaches only callbacks
            // that binder clients registered for the same event.
            msg.obj = getXiaomiAccount(this);
            mWorkHandler.sendMessage(msg);
        }
        return super.START_STICKY;
    }

    /**
     * Returns null when no account of this type exists; with several, the first one listed is
     * used.
     */
    public static Account getXiaomiAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accountsByType = am.getAccountsByType("com.xiaomi");
        Account account = null;
        if (accountsByType.length > 0) {
            account = accountsByType[0];
        }
        return account;
    }

    private ExtendedAuthToken getExtendToken(Account account) {
        ExtendedAuthToken token = null;
        AccountManager am = AccountManager.get(this);
        try {
            // notifyAuthFailure is true, so if the user must act, the account manager posts a
            // notification instead of prompting.
            AccountManagerFuture<Bundle> future = am.getAuthToken(account, "brivator", null, true, null, null);
            if (future == null) {
                Log.e("WifiShareService", "getExtendToken: Null future.");
            } else if (future.getResult() == null) {
                Log.e("WifiShareService", "getExtendToken: Null future result.");
            } else {
                String extTokenStr = future.getResult().getString("authtoken");
                // A string that cannot be parsed yields a null token, handled like any other
                // failure.
                token = ExtendedAuthToken.parse(extTokenStr);
                if (token == null) {
                    Log.w("WifiShareService", "getExtendToken: Cannot parse ext token.");
                }
            }
        } catch (OperationCanceledException e) {
            Log.e("WifiShareService", "getExtendToken", e);
        } catch (AuthenticatorException e) {
            Log.e("WifiShareService", "getExtendToken", e);
        } catch (IOException e) {
            Log.e("WifiShareService", "getExtendToken", e);
        }
        return token;
    }

    /**
     * Returns null for a null account or a missing token, so the operation reports false without a
     * server call; each call fetches a fresh token and a new SyncResult.
     */
    private WifiSyncManager getWifiSyncManager (Account account) {
        if (account != null) {
            ExtendedAuthToken extendedAuthToken = getExtendToken(account);
            if (extendedAuthToken != null) {
                return new WifiSyncManager(this, account, extendedAuthToken,
                        new SyncResult());
            }
        }
        return null;
    }

    private boolean internalUploadWifi(Account xiaomiAccount) {
        boolean success = false;
        WifiSyncManager wifiSyncManager = getWifiSyncManager(xiaomiAccount);
        if (wifiSyncManager != null) {
            try {
                // A server exception is swallowed and leaves success false, so clients receive
                // onError.
                success = wifiSyncManager.uploadWifiShare();
            } catch (MiCloudServerException e) {
            }
        }
        return success;
    }

    private boolean internalDownloadWifi(Account xiaomiAccount, Bundle bundle) {
        boolean success = false;
        WifiSyncManager wifiSyncManager = getWifiSyncManager(xiaomiAccount);
        if (wifiSyncManager != null) {
            try {
                // For intent-started requests the bundle is the message's empty default data.
                success = wifiSyncManager.downloadWifiShare(bundle);
            } catch (MiCloudServerException e) {
            }
        }
        return success;
    }

    private boolean internalFeedback(Account xiaomiAccount) {
        boolean success = false;
        WifiSyncManager wifiSyncManager = getWifiSyncManager(xiaomiAccount);
        if (wifiSyncManager != null) {
            try {
                success = wifiSyncManager.wifiShareFeedback();
            } catch (MiCloudServerException e) {
            }
        }
        return success;
    }

    private class ServiceImpl extends IWifiShareManagerService.Stub {
        private Context mContext;

        public ServiceImpl(Context context) {
            mContext = context;
        }

        /**
         * The callback is registered before the message is queued so the result finds it. Removing
         * pending messages with the same id merges repeated requests: if two clients call
         * uploadWifi before the first runs, one message remains but both callbacks get its result.
         * If the caller is already dead, linkToDeath throws and nothing is queued.
         */
        private void sendMessage(IWifiShareManagerResponse response,
                Account xiaomiAccount, EVENT event, int message, Bundle bundle) {
            try {
                addRemoteObj(event, response);
                Message msg = mWorkHandler.obtainMessage(message);
                msg.obj = xiaomiAccount;
                if (bundle != null) {
                    msg.setData(bundle);
                }
                mWorkHandler.removeMessages(message);
                mWorkHandler.sendMessage(msg);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void uploadWifi(IWifiShareManagerResponse response, Account xiaomiAccount,
                Bundle bundle) {
            sendMessage(response, xiaomiAccount, EVENT.EVENT_UPLOAD_WIFI, 0, bundle);
        }

        @Override
        public void downloadWifi(IWifiShareManagerResponse response, Account xiaomiAccount,
                Bundle bundle) {
            sendMessage(response, xiaomiAccount, EVENT.EVENT_DOWNLOAD_WIFI, 1, bundle);
        }

        @Override
        public void feedback(IWifiShareManagerResponse response, Account xiaomiAccount,
                Bundle bundle) {
            sendMessage(response, xiaomiAccount, EVENT.EVENT_FEEDBACK, 2, bundle);
        }
    }

    private class WorkThread extends Handler {

        public WorkThread(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The account may be null when none exists, giving a false result.
            Account xiaomiAccount = (Account) msg.obj;
            switch (msg.what) {
                case 0:
                    boolean upload = internalUploadWifi(xiaomiAccount);
                    notifyRemoteObj(EVENT.EVENT_UPLOAD_WIFI, upload);
                    break;
                case 1:
                    boolean download = internalDownloadWifi(xiaomiAccount, msg.getData());
                    notifyRemoteObj(EVENT.EVENT_DOWNLOAD_WIFI, download);
                    break;
                case 2:
                    boolean feedback = internalFeedback(xiaomiAccount);
                    notifyRemoteObj(EVENT.EVENT_FEEDBACK, feedback);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Keeps the death recipient next to its callback so it can be unlinked after notifying.
     */
    private static final class RemoteObj {
        public final EVENT event;
        public final IWifiShareManagerResponse response;
        public final DeadRecipientImpl deadRecipient;

        private RemoteObj(EVENT event, IWifiShareManagerResponse response, DeadRecipientImpl deadRecipient) {
            this.event = event;
            this.response = response;
            this.deadRecipient = deadRecipient;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mService == null) {
            mService = new ServiceImpl(this);
        }
        return mService.asBinder();
    }

    /**
     * Set after construction because the RemoteObj itself needs this recipient first.
     */
    private class DeadRecipientImpl implements IBinder.DeathRecipient {
        private RemoteObj remoteObj;

        @Override
        public void binderDied() {
            Log.w("WifiShareService", "binder died, remote obj:" + remoteObj);
            synchronized (mSessions) {
                mSessions.remove(remoteObj);
            }
        }

        public void setObj(RemoteObj remoteObj) {
            this.remoteObj = remoteObj;
        }
    }

    private void addRemoteObj(EVENT event, IWifiShareManagerResponse response)
            throws RemoteException {
        DeadRecipientImpl deadRecipient = new DeadRecipientImpl();
        // Linking before adding keeps a dead caller out of mSessions.
        response.asBinder().linkToDeath(deadRecipient, 0);
        RemoteObj ro = new RemoteObj(event, response, deadRecipient);
        deadRecipient.setObj(ro);
        synchronized (mSessions) {
            mSessions.add(ro);
        }
    }

    /**
     * Every callback registered for the event when this runs receives the result, including one
     * added while the operation was in progress.
     */
    private void notifyRemoteObj(EVENT event, boolean success) {
        synchronized (mSessions) {
            Iterator<RemoteObj> iterator = mSessions.iterator();
            while(iterator.hasNext()) {
                RemoteObj ro = iterator.next();
                if (ro.event == event) {
                    // Success delivers an empty Bundle; failure uses error code 1 with null
                    // arguments.
                    Bundle bundle = new Bundle();
                    try {
                        if (success) {
                            ro.response.onResult(bundle);
                        } else {
                            ro.response.onError(1, null, null);
                        }
                        ro.response.asBinder().unlinkToDeath(ro.deadRecipient, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The entry is removed even when delivery throws, so a failed callback is not
                    // retried.
                    iterator.remove();
                }
            }
        }
    }

}
