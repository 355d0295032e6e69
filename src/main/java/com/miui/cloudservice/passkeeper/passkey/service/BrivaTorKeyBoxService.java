/*
 * Android bound service that lets permitted callers query and import app keys and master keys
 * through a binder interface. Each listener-based call reads the binder caller's uid on the
 * incoming thread, then runs on the shared VelvaTor executor, where the caller is checked before
 * any work. Every outcome is delivered through the listener: a JSON string or null with code 0 on
 * success, or a numeric error code with a message. querySyncSwitchStatus is the one synchronous
 * call, returning its answer or its error as a plain string. The binder keeps no state other than
 * the application context.
 */
package com.miui.cloudservice.passkeeper.passkey.service;

import caller.CallerChecker;
import com.miui.cloudservice.velvator.base.VelvaTorExecutors;

import logging.Logger;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import appkeymodel.AppKeyInfo;
import appkeystore.AppKeyDao;
import appkeysync.AppKeySyncer;

import com.miui.keybox.IKeyBoxCallFinishedListener;
import com.miui.keybox.IBrivaTorKeyBoxService;

import velvator.VelvaTorManager;
import app.velvator.exception.VelvaTorException;
import com.miui.cloudservice.security.VelvaTorSupport;

import network.CloudNetworkException;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import passkeeper.PassKeeperException;
import passkeepersupport.PassKeeperSupport;

import tee.TeeException;

public class BrivaTorKeyBoxService extends Service {

    /**
     * Binder stub whose methods return at once to the caller, except querySyncSwitchStatus, while
     * the work finishes later on the executor.
     */
    private static class KeyBoxBinder extends IBrivaTorKeyBoxService.Stub {
        private final Context context;

        public KeyBoxBinder(Context context) {
            // Holds the application context, which every task uses for caller checks, syncing and
            // support lookups.
            this.context = context.getApplicationContext();
        }

        /**
         * Sends a null result with a nonzero code. A RemoteException from the listener is only
         * logged, so a failed callback never escapes into the executor task.
         */
        public void notifyFailure(int error, String message, IKeyBoxCallFinishedListener listener) {
            try {
                listener.onCallKeyBoxResult(null, error, message);
            } catch (RemoteException e) {
                Logger.error("BrivaTorKeyBoxService", "onCallFailed : RemoteException");
            }
        }

        /**
         * Code 0 and a null message mark success; the result is null for the two import calls.
         */
        public void notifySuccess(String result, IKeyBoxCallFinishedListener listener) {
            try {
                listener.onCallKeyBoxResult(result, 0, null);
            } catch (RemoteException e) {
                Logger.error("BrivaTorKeyBoxService", "onCallSuccess : RemoteException");
            }
        }

        @Override
        public void getMaxAppKeyVersion(String account, String packageName, String action, IKeyBoxCallFinishedListener listener) {
            // The uid must be read here on the binder thread, because on an executor thread
            // Binder.getCallingUid returns this process's own uid.
            int callingUid  = Binder.getCallingUid();
            VelvaTorExecutors.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A rejected caller receives code 1310 through the listener and no
                            // sync or key read is done.
                            String error = CallerChecker.checkCaller(context, callingUid);
                            if (error != null) {
                                notifyFailure(1310, error, listener);
                                return;
                            }
                            try {
                                AppKeySyncer passKeeper = new AppKeySyncer();
                                // Only the "refresh" action forces a sync before the local read;
                                // any other action reads the stored key first.
                                if ("refresh".equals(action)) {
                                    passKeeper.sync(context, false, true, 0);
                                }
                                AppKeyInfo appKey = AppKeyDao.getLatestAppKey(packageName);
                                // A version of zero or less counts as no usable local key, so a
                                // second sync with different flags runs and the key is read again.
                                // With "refresh" and no stored key, two syncs run.
                                if (appKey.version <= 0) {
                                    passKeeper.sync(context, false, false, 0);
                                    appKey = AppKeyDao.getLatestAppKey(packageName);
                                }
                                // success
                                JSONObject result = new JSONObject();
                                // For example, a stored version 3 gives the result
                                // {"appKeyVersion":3}. A version still at 0 after the sync is
                                // reported as it is.
                                result.put("appKeyVersion", appKey.version);
                                notifySuccess(result.toString(), listener);
                            } catch (CloudNetworkException e) {
                                notifyFailure(1344, e.getMessage(), listener);
                            } catch (JSONException e) {
                                notifyFailure(1341, e.getMessage(), listener);
                            } catch (TeeException e) {
                                notifyFailure(1321, e.getMessage(), listener);
                            } catch (PassKeeperException | RemoteException e) {
                                notifyFailure(1343, e.getMessage(), listener);
                            }
                        }
                    });
        }

        @Override
        public void getMaxVelvaTorMKVersion(String scene, IKeyBoxCallFinishedListener listener) {
            int callingUid = Binder.getCallingUid();
            VelvaTorExecutors.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            String error = CallerChecker.checkCaller(context, callingUid);
                            if (error != null) {
                                notifyFailure(1310, error, listener);
                                return;
                            }
                            // The VelvaTor instance is chosen by the scene string passed in by the
                            // caller.
                            VelvaTorManager.VelvaTor velvaTorManager = VelvaTorManager.getVelvaTor(context, scene);
                            try {
                                long version = velvaTorManager.getMasterKey().getVersion();
                                // success
                                JSONObject result = new JSONObject();
                                // The master key's version is sent as a long under
                                // "VelvaTorMKVersion".
                                result.put("VelvaTorMKVersion", version);
                                notifySuccess(result.toString(), listener);
                            } catch (VelvaTorException | JSONException e) {
                                // The message carries the exception's toString rather than
                                // getMessage, so it includes the exception class name.
                                notifyFailure(1345, "getMaxVelvaTorMKVersion :" + e, listener);
                            }
                        }
                    });
        }

        @Override
        public void importAppKeyToTA(String packageName, long version, IKeyBoxCallFinishedListener listener) {
            int callingUid = Binder.getCallingUid();
            VelvaTorExecutors.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            String error = CallerChecker.checkCaller(context, callingUid);
                            if (error != null) {
                                notifyFailure(1310, error, listener);
                                return;
                            }
                            AppKeySyncer passKeeper = new AppKeySyncer();
                            try {
                                // This sync passes true as its first flag and the requested
                                // version, unlike the two syncs in getMaxAppKeyVersion, which pass
                                // false and 0.
                                passKeeper.sync(context, true, false, version);
                                // success
                                notifySuccess(null, listener);
                            } catch (TeeException e) {
                                notifyFailure(1321, e.getMessage(), listener);
                            } catch (PassKeeperException | RemoteException e) {
                                notifyFailure(1343, e.getMessage(), listener);
                            }
                        }
                    });
        }

        @Override
        public void importVelvaTorMKToTA(String packageName, IKeyBoxCallFinishedListener listener) {
            int callingUid = Binder.getCallingUid();
            VelvaTorExecutors.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            String error = CallerChecker.checkCaller(context, callingUid);
                            if (error != null) {
                                notifyFailure(1310, error, listener);
                                return;
                            }
                            // importMasterKeyToTA signals success with null and failure with an
                            // error string.
                            error = VelvaTorManager.importMasterKeyToTA(context, packageName);
                            if (error != null) {
                                Logger.error("importVelvaTorMKToTA failed: " + error);
                                // The string "1346" is turned into code 1346 with the fixed
                                // message "mk expired". Any other error string is passed through
                                // under code 1345.
                                if (String.valueOf(1346).equals(error)) {
                                    notifyFailure(1346, "mk expired", listener);
                                } else {
                                    notifyFailure(1345, error, listener);
                                }
                            } else {
                                // success
                                notifySuccess(null, listener);
                            }
                        }
                    });
        }

        @Override
        public void isSupported(String scene, IKeyBoxCallFinishedListener listener) {
            int callingUid = Binder.getCallingUid();
            VelvaTorExecutors.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            String error = CallerChecker.checkCaller(context, callingUid);
                            if (error != null) {
                                notifyFailure(1310, error, listener);
                                return;
                            }
                            // A failure to read key-bag support only leaves "isSupportVelvaTor" out
                            // of the result; the call still succeeds as long as the pass-keeper
                            // flag can be written.
                            JSONObject result = new JSONObject();
                            try {
                                // Support is checked for the account currently returned by
                                // ExtraAccountManager, not for an account named by the caller.
                                result.put("isSupportVelvaTor", VelvaTorSupport.isSupported(context, ExtraAccountManager.getXiaomiAccount(context)));
                            } catch (JSONException e) {
                                Logger.error("BrivaTorKeyBoxService isSupported failed: " + e);
                            }
                            try {
                                // A JSONException here fails the whole call with 1341, even when
                                // "isSupportVelvaTor" was already added.
                                result.put("isSupportPassKeeper", PassKeeperSupport.isSupported(context, scene));
                                // success
                                notifySuccess(result.toString(), listener);
                            } catch (JSONException e) {
                                notifyFailure(1341, e.getMessage(), listener);
                            }
                        }
                    });
        }

        @Override
        public String querySyncSwitchStatus(String account, String scene) {
            String error = CallerChecker.checkCaller(this.context, Binder.getCallingUid());
            if (error != null) {
                return error;
            }
            Account currentAccount = ExtraAccountManager.getXiaomiAccount(this.context);
            // A null account and an account with an empty name both produce the same "no current
            // user" text.
            if ((currentAccount == null) || TextUtils.isEmpty(currentAccount.name)) {
                return "no current user";
            }
            // The comparison is exact and case-sensitive against the account argument. A null
            // argument never matches, because equals is called on the current name.
            if (!currentAccount.name.equals(account)) {
                return "Not matching with the current user";
            }
            // The status is returned as String.valueOf of its value, in the same String return
            // slot as the error texts above.
            return String.valueOf(PassKeeperSupport.getSyncSwitchStatus(this.context, currentAccount));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder instance that holds only the application context.
        return new KeyBoxBinder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs the teardown and does nothing else; tasks already queued on the executor are not
        // cancelled here.
        Logger.verbose("BrivaTorKeyBoxService", "onDestroy");
    }
}
