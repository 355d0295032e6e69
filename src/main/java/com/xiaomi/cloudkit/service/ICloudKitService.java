/*
 * The calling app obtains an ICloudKitService through Stub.asInterface, which returns the service
 * object directly in the same process and a Proxy over the binder otherwise. Each Proxy method
 * writes the interface token and its arguments, sends one synchronous transaction and reads back
 * the result. In the service, Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the method and writes an exception header followed by the result. Both sides must
 * agree on the codes and on the order of the arguments, or calls will reach the wrong method or
 * misread their data. In the Proxy, call() always recycles the request parcel and hands the reply
 * to its caller, which must recycle it.
 */
package com.xiaomi.cloudkit.service;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import java.util.List;

/**
 * The binder that CloudKitService hands to the apps that sync their databases and files through
 * it. Transaction codes follow the order of the methods below.
 */
public interface ICloudKitService extends IInterface {
    /**
     * Written by Proxy.begin as the interface token, checked by enforceInterface, and used as the
     * key for queryLocalInterface; it must match exactly on both sides.
     */
    String DESCRIPTOR = "com.xiaomi.cloudkit.service.ICloudKitService";

    /**
     * Callbacks and listeners cross the process boundary as binders, so the service calls back
     * into the app through them.
     */
    void addStatusChangeCallback(IPkgInfoStatusChangeCallback callback) throws RemoteException;

    void cancleDownloadTask(String pkg) throws RemoteException;

    void cancleTask(String pkg) throws RemoteException;

    void cancleUploadTask(String pkg) throws RemoteException;

    SyncCloudFileInfo createFolder(String path, String name) throws RemoteException;

    Account getAccount() throws RemoteException;

    long getCloudServiceVersion() throws RemoteException;

    List<FileDownloadInfo> getDownloadList() throws RemoteException;

    long getLastSyncTime(String pkgName) throws RemoteException;

    int getNetworkSyncStrategy(String pkg) throws RemoteException;

    int getSyncStatus(String pkgName) throws RemoteException;

    List<FileUploadInfo> getUploadList() throws RemoteException;

    boolean isSyncSwitchOn(String pkg) throws RemoteException;

    boolean isSyncing(String pkgName) throws RemoteException;

    void querySyncStatus(List<String> packageNames, ISyncStatusCallback callback) throws RemoteException;

    void regiestDownloadUploadListener(String pkg, String token, DownloadUploadListener listener) throws RemoteException;

    void removeStatusChangeCallback(IPkgInfoStatusChangeCallback callback) throws RemoteException;

    boolean requestDelete(List<DeleteItemInfo> requestList) throws RemoteException;

    String requestDownload(List<FileDownloadInfo> downloadInfo) throws RemoteException;

    void requestSync(String pkgName, List<String> dbZones, List<String> fileZones, Bundle extras) throws RemoteException;

    void setNetworkSyncStrategy(String pkg, int strategy) throws RemoteException;

    void setSyncSwitchState(String pkg, boolean enable) throws RemoteException;

    void requestUpload(List<FileUploadInfo> uploadInfo) throws RemoteException;

    void unRegiestDownloadUploadListener(String pkg, String token) throws RemoteException;

    abstract class Stub extends Binder implements ICloudKitService {
        /**
         * Code = FIRST_CALL_TRANSACTION + index. Inserting a code in the middle renumbers every
         * later one, and both sides must be rebuilt together.
         */
        static final int TRANSACTION_addStatusChangeCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancleDownloadTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancleTask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancleUploadTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_createFolder = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getAccount = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getCloudServiceVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getDownloadList = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getLastSyncTime = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getNetworkSyncStrategy = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getSyncStatus = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getUploadList = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_isSyncSwitchOn = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isSyncing = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_querySyncStatus = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_regiestDownloadUploadListener = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_removeStatusChangeCallback = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_requestDelete = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_requestDownload = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_requestSync = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setNetworkSyncStrategy = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setSyncSwitchState = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_requestUpload = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_unRegiestDownloadUploadListener = IBinder.FIRST_CALL_TRANSACTION + 23;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudKitService asInterface(IBinder obj) {
            // Null in gives null out. A local object is returned as it is, with no parceling, and
            // any other binder is wrapped in a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudKitService) {
                return (ICloudKitService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The standard interface query is answered with the descriptor alone, without running
            // the token check below.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's own handling; this bound is also why the
            // default case below can stand for the last code.
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_unRegiestDownloadUploadListener) {
                return super.onTransact(code, data, reply, flags);
            }
            // Parcel.enforceInterface throws SecurityException when the caller's token does not
            // match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_addStatusChangeCallback:
                    // A null binder from the caller becomes a null callback here.
                    addStatusChangeCallback(IPkgInfoStatusChangeCallback.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header must come before any result, because the Proxy's
                    // readException consumes it first.
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancleDownloadTask:
                    cancleDownloadTask(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancleTask:
                    cancleTask(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancleUploadTask:
                    cancleUploadTask(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_createFolder: {
                    SyncCloudFileInfo result = createFolder(data.readString(), data.readString());
                    reply.writeNoException();
                    // writeTypedObject writes a presence flag, so a null result reaches the Proxy
                    // as null. The flag marks the object as a return value.
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_getAccount: {
                    Account result = getAccount();
                    reply.writeNoException();
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_getCloudServiceVersion: {
                    long result = getCloudServiceVersion();
                    reply.writeNoException();
                    reply.writeLong(result);
                    break;
                }
                case TRANSACTION_getDownloadList: {
                    List<FileDownloadInfo> result = getDownloadList();
                    reply.writeNoException();
                    // A null list is written with length -1, which createTypedArrayList on the
                    // Proxy side turns back into null.
                    reply.writeTypedList(result);
                    break;
                }
                case TRANSACTION_getLastSyncTime: {
                    long result = getLastSyncTime(data.readString());
                    reply.writeNoException();
                    reply.writeLong(result);
                    break;
                }
                case TRANSACTION_getNetworkSyncStrategy: {
                    int result = getNetworkSyncStrategy(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_getSyncStatus: {
                    int result = getSyncStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_getUploadList: {
                    List<FileUploadInfo> result = getUploadList();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    break;
                }
                case TRANSACTION_isSyncSwitchOn: {
                    boolean result = isSyncSwitchOn(data.readString());
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, and the Proxy reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_isSyncing: {
                    boolean result = isSyncing(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_querySyncStatus:
                    // The list is read before the binder, matching the order the Proxy writes them
                    // in.
                    querySyncStatus(data.createStringArrayList(),
                            ISyncStatusCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_regiestDownloadUploadListener:
                    regiestDownloadUploadListener(data.readString(), data.readString(),
                            DownloadUploadListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_removeStatusChangeCallback:
                    removeStatusChangeCallback(IPkgInfoStatusChangeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_requestDelete: {
                    // Items are rebuilt with each type's CREATOR; a null list written by the
                    // caller arrives as null.
                    boolean result = requestDelete(data.createTypedArrayList(DeleteItemInfo.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_requestDownload: {
                    String result = requestDownload(data.createTypedArrayList(FileDownloadInfo.CREATOR));
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_requestSync:
                    // Read order is package, database zones, file zones, then the Bundle, which
                    // has its own presence flag, so null extras arrive as null.
                    requestSync(data.readString(), data.createStringArrayList(), data.createStringArrayList(),
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    break;
                case TRANSACTION_setNetworkSyncStrategy:
                    setNetworkSyncStrategy(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setSyncSwitchState:
                    // Rebuilds the boolean from the 1 or 0 the Proxy writes.
                    setSyncSwitchState(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_requestUpload:
                    requestUpload(data.createTypedArrayList(FileUploadInfo.CREATOR));
                    reply.writeNoException();
                    break;
                // With the range check above, only the last code, FIRST_CALL_TRANSACTION + 23,
                // reaches this branch. A new code needs its own case and a raised bound, or it
                // would land here and be read as an unregister call.
                default:
                    unRegiestDownloadUploadListener(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
            }
            // True tells the binder that the call was handled and the reply should go back.
            return true;
        }

        /** The calling app's side: each call is one transaction on the service's binder. */
        private static class Proxy implements ICloudKitService {
            /**
             * The service's binder; every call becomes a transaction on it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the token that Stub.enforceInterface checks.
             */
            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call and returns the reply, positioned after the exception header; the caller recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote in place of the no-exception
                    // header.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, since no caller will get it; the
                    // multi-catch rethrow keeps the exception's own type.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request is always recycled, so callers must not touch data after passing
                    // it in.
                    data.recycle();
                }
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                // Void calls still wait and check the header, so failures in the service surface
                // in the caller.
                call(code, data).recycle();
            }

            private static Parcel withString(String value) {
                Parcel data = begin();
                data.writeString(value);
                return data;
            }

            private static Parcel withBinder(IInterface value) {
                Parcel data = begin();
                // A null interface is sent as a null binder, which Stub turns back into null.
                data.writeStrongBinder(value != null ? value.asBinder() : null);
                return data;
            }

            @Override
            public void addStatusChangeCallback(IPkgInfoStatusChangeCallback callback) throws RemoteException {
                callVoid(Stub.TRANSACTION_addStatusChangeCallback, withBinder(callback));
            }

            @Override
            public void cancleDownloadTask(String pkg) throws RemoteException {
                callVoid(Stub.TRANSACTION_cancleDownloadTask, withString(pkg));
            }

            @Override
            public void cancleTask(String pkg) throws RemoteException {
                callVoid(Stub.TRANSACTION_cancleTask, withString(pkg));
            }

            @Override
            public void cancleUploadTask(String pkg) throws RemoteException {
                callVoid(Stub.TRANSACTION_cancleUploadTask, withString(pkg));
            }

            @Override
            public SyncCloudFileInfo createFolder(String path, String name) throws RemoteException {
                Parcel data = withString(path);
                // Path then name, the order in which Stub reads its two strings.
                data.writeString(name);
                Parcel reply = call(Stub.TRANSACTION_createFolder, data);
                try {
                    return reply.readTypedObject(SyncCloudFileInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Account getAccount() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getAccount, begin());
                try {
                    return reply.readTypedObject(Account.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getCloudServiceVersion() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getCloudServiceVersion, begin());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<FileDownloadInfo> getDownloadList() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getDownloadList, begin());
                try {
                    // Returns null when the service sent a null list.
                    return reply.createTypedArrayList(FileDownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getLastSyncTime(String pkgName) throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getLastSyncTime, withString(pkgName));
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getNetworkSyncStrategy(String pkg) throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getNetworkSyncStrategy, withString(pkg));
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getSyncStatus(String pkgName) throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getSyncStatus, withString(pkgName));
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<FileUploadInfo> getUploadList() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getUploadList, begin());
                try {
                    return reply.createTypedArrayList(FileUploadInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSyncSwitchOn(String pkg) throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_isSyncSwitchOn, withString(pkg));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSyncing(String pkgName) throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_isSyncing, withString(pkgName));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void querySyncStatus(List<String> packageNames, ISyncStatusCallback callback) throws RemoteException {
                Parcel data = begin();
                // A null list is written with length -1, which Stub's createStringArrayList turns
                // back into null.
                data.writeStringList(packageNames);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                callVoid(Stub.TRANSACTION_querySyncStatus, data);
            }

            @Override
            public void regiestDownloadUploadListener(String pkg, String token, DownloadUploadListener listener) throws RemoteException {
                Parcel data = withString(pkg);
                data.writeString(token);
                // Package, token, then listener, matching the order Stub reads them in.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                callVoid(Stub.TRANSACTION_regiestDownloadUploadListener, data);
            }

            @Override
            public void removeStatusChangeCallback(IPkgInfoStatusChangeCallback callback) throws RemoteException {
                callVoid(Stub.TRANSACTION_removeStatusChangeCallback, withBinder(callback));
            }

            @Override
            public boolean requestDelete(List<DeleteItemInfo> requestList) throws RemoteException {
                Parcel data = begin();
                data.writeTypedList(requestList);
                Parcel reply = call(Stub.TRANSACTION_requestDelete, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String requestDownload(List<FileDownloadInfo> downloadInfo) throws RemoteException {
                Parcel data = begin();
                data.writeTypedList(downloadInfo);
                Parcel reply = call(Stub.TRANSACTION_requestDownload, data);
                try {
                    // Returns whatever string the service sent, possibly null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void requestSync(String pkgName, List<String> dbZones, List<String> fileZones, Bundle extras) throws RemoteException {
                Parcel data = withString(pkgName);
                data.writeStringList(dbZones);
                data.writeStringList(fileZones);
                // Flag 0 marks the Bundle as an argument rather than a return value.
                data.writeTypedObject(extras, 0);
                callVoid(Stub.TRANSACTION_requestSync, data);
            }

            @Override
            public void setNetworkSyncStrategy(String pkg, int strategy) throws RemoteException {
                Parcel data = withString(pkg);
                data.writeInt(strategy);
                callVoid(Stub.TRANSACTION_setNetworkSyncStrategy, data);
            }

            @Override
            public void setSyncSwitchState(String pkg, boolean enable) throws RemoteException {
                Parcel data = withString(pkg);
                // Sent as 1 or 0, which Stub turns back into a boolean with != 0.
                data.writeInt(enable ? 1 : 0);
                callVoid(Stub.TRANSACTION_setSyncSwitchState, data);
            }

            @Override
            public void requestUpload(List<FileUploadInfo> uploadInfo) throws RemoteException {
                Parcel data = begin();
                data.writeTypedList(uploadInfo);
                callVoid(Stub.TRANSACTION_requestUpload, data);
            }

            @Override
            public void unRegiestDownloadUploadListener(String pkg, String token) throws RemoteException {
                // Package then token, the same order as registration, which the default branch of
                // onTransact reads as two strings.
                Parcel data = withString(pkg);
                data.writeString(token);
                callVoid(Stub.TRANSACTION_unRegiestDownloadUploadListener, data);
            }
        }
    }
}
