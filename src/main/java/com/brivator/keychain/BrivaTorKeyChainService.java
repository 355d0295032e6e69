/*
 * A bound Android service that gives callers a binder for requesting app keys. onCreate acquires a
 * KeyChainExecutor from the provider singleton, and onDestroy releases it. The binder built in
 * onBind holds that executor. Each call finds the caller's package from the Binder calling uid and
 * checks its inputs. Invalid calls get an error through the callback; valid ones are wrapped in an
 * AppKeyRequest and submitted to the executor. The three public entry points differ only in
 * request type and version.
 */
package com.brivator.keychain;

import core.KeyChainExecutor;
import core.KeyChainProvider;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.e2ee.appkey.IGetAppKeyCallback;
import com.xiaomi.e2ee.appkey.IBrivaTorKeyChainService;

import logging.Logger;

public class BrivaTorKeyChainService extends Service {
    private KeyChainExecutor keyChain;

    @Override
    public IBinder onBind(Intent intent) {
        return new AppKeyBinder(this, keyChain);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate before onBind, so the binder gets the executor acquired here
        // rather than null.
        keyChain = KeyChainProvider.getInstance().acquire(this);
    }

    @Override
    public void onDestroy() {
        // Release is paired with the acquire in onCreate and happens before the superclass
        // teardown.
        KeyChainProvider.getInstance().release();
        super.onDestroy();
    }

    private static class AppKeyBinder extends IBrivaTorKeyChainService.Stub {
        private KeyChainExecutor chain;
        private final Context appContext;

        public AppKeyBinder(Context context, KeyChainExecutor chain) {
            // Keeps the application context instead of the service itself, since the binder can
            // outlive the service.
            this.appContext = context.getApplicationContext();
            this.chain = chain;
        }

        /**
         * TextUtils.isEmpty treats null as empty, so a null package name from a failed uid lookup
         * also counts as invalid.
         */
        private boolean isInvalidParams(String packageName, String nameSpace, String clientCopyWriting) {
            return TextUtils.isEmpty(packageName) || TextUtils.isEmpty(nameSpace) || TextUtils.isEmpty(clientCopyWriting);
        }

        /**
         * Returns null when there is no package manager or the uid maps to no packages;
         * enqueueRequest then rejects the call.
         */
        private String getPackageNameByUid(Context context, int callingUid, String nameSpace) {
            PackageManager pkgManager;
            String[] packageNames;
            if ((pkgManager = context.getPackageManager()) != null) {
                if ((packageNames = pkgManager.getPackagesForUid(callingUid)) != null && packageNames.length > 0) {
                    // Several packages can share one uid; the namespace decides among them.
                    if (packageNames.length > 1) {
                        return selectPackageName(packageNames, nameSpace);
                    } else {
                        return packageNames[0];
                    }
                } else {
                    Logger.error("getPackageNameByUid: packageNames is empty");
                }
            } else {
                Logger.error( "getPackageNameByUid: packageManager is null");
            }
            return null;
        }

        private String selectPackageName(String[] packageNames, String nameSpace) {
            // uid对应多个pkgName时，通过nameSpace来选择pkgName
            String currentPackageName = util.NameSpaceParser.getPackageName(nameSpace);
            if (!TextUtils.isEmpty(currentPackageName)) {
                for (String packageName : packageNames) {
                    if (currentPackageName.equals(packageName)) {
                        return packageName;
                    }
                }
            }

            // Falls back to the first entry when the namespace gives no package or no match. For
            // example, with packages {a, b}, a namespace naming b returns b, while one naming c
            // returns a.
            return packageNames[0];
        }

        private void startRequest(model.RequestType type, String nameSpace, long version, String clientCopyWriting, IGetAppKeyCallback callback) throws RemoteException {
            // With no callback there is nowhere to send a result, so the request is only logged
            // and dropped.
            if (callback == null) {
                Logger.error("startRequest: appKeyCallback is null ：" + type + ", nameSpace = " + nameSpace + ", version = " + version);
                return;
            }
            // The calling uid is read here, on the incoming binder call, so the package comes from
            // the caller's identity and the namespace only chooses within that uid.
            enqueueRequest(type, getPackageNameByUid(appContext, Binder.getCallingUid(), nameSpace), nameSpace, version, clientCopyWriting, callback);
        }

        private void enqueueRequest(model.RequestType type, String packageName, String nameSpace, long version, String clientCopyWriting, IGetAppKeyCallback callback) throws RemoteException {
            if (isInvalidParams(packageName, nameSpace, clientCopyWriting)) {
                // Rejections are reported at once through the callback with a null result and code
                // 1208.
                callback.onGetAppKeyResult(null, 1208, "packageName = " + packageName + ", nameSpace is " + nameSpace);
                return;
            }

            core.AppKeyRequest task = new core.AppKeyRequest(type, packageName, nameSpace, version, clientCopyWriting, callback);
            Logger.info("START: " + task);

            // The callback goes inside the request, so any later reply depends on how the executor
            // handles the task.
            chain.submit(task);
        }

        @Override
        public void getAppKeyInfo(String nameSpace, String clientCopyWriting, IGetAppKeyCallback callback) throws RemoteException {

            // Version 0 is passed because the latest local request does not take a caller-supplied
            // version.
            startRequest(model.RequestType.TYPE_REQUEST_LATEST_LOCAL, nameSpace, 0, clientCopyWriting, callback);
        }

        @Override
        public void getAppKeyInfoByVersion(String nameSpace, long version, String clientCopyWriting, IGetAppKeyCallback callback) throws RemoteException {

            // Only this entry point forwards the caller's version.
            startRequest(model.RequestType.TYPE_REQUEST_VERSION, nameSpace, version, clientCopyWriting, callback);
        }

        @Override
        public void getRemoteAppKeyInfo(String nameSpace, String clientCopyWriting, IGetAppKeyCallback callback) throws RemoteException {

            startRequest(model.RequestType.TYPE_REQUEST_LATEST_REMOTE, nameSpace, 0, clientCopyWriting, callback);
        }
    }

}
