/*
 * Defines the calls a client uses to ask a key-chain service for app key information, plus the
 * binder code that carries them between processes. Stub.asInterface gives the client either the
 * local Stub or a ChainServiceProxy. The proxy writes each call's arguments into a Parcel and
 * sends it one-way, so every method returns before the service acts. Stub.onTransact reads the
 * arguments back in the same order and calls the matching abstract method, and results come back
 * only through the IGetAppKeyCallback sent with the call.
 */
package com.xiaomi.e2ee.appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrivaTorKeyChainService extends IInterface {

    /**
     * Interface token written first in every proxy parcel and checked by onTransact, so both
     * processes must use this exact string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.xiaomi.e2ee.appkey.IBrivaTorKeyChainService";


    void getAppKeyInfo(String appId, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException;

    void getAppKeyInfoByVersion(String appId, long sort, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException;

    void getRemoteAppKeyInfo(String appId, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException;


    abstract class Stub extends Binder implements IBrivaTorKeyChainService {

        /**
         * These codes are the wire contract with the peer process, and onTransact dispatches on
         * the literal values 1, 2 and 3. Renumbering one here without changing the dispatch and
         * the peer's copy sends calls to the wrong method.
         */
        static final int TRANSACTION_getAppKeyInfo = 1;
        static final int TRANSACTION_getAppKeyInfoByVersion = 2;
        static final int TRANSACTION_getRemoteAppKeyInfo = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBrivaTorKeyChainService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // In the same process this returns the Stub itself, so calls run directly without
            // parceling; for another process it returns null and the binder is wrapped in a proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IBrivaTorKeyChainService)) {
                return new ChainServiceProxy(iBinder);
            }

            return (IBrivaTorKeyChainService) iInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token; INTERFACE_TRANSACTION lies outside
            // this range and skips the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        getRemoteAppKeyInfo(data.readString(), data.readString(), IGetAppKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    }
                } else {
                    // Code 2 reads a long between the two strings, matching the proxy's write
                    // order of appId, sort, appKeyVersion, then the callback binder.
                    getAppKeyInfoByVersion(data.readString(), data.readLong(), data.readString(), IGetAppKeyCallback.Stub.asInterface(data.readStrongBinder()));
                }
            } else {
                getAppKeyInfo(data.readString(), data.readString(), IGetAppKeyCallback.Stub.asInterface(data.readStrongBinder()));
            }

            // No reply is written, because the proxies send these calls one-way and pass no reply
            // parcel.
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ChainServiceProxy implements IBrivaTorKeyChainService {
            private IBinder mRemote;

            ChainServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void getAppKeyInfo(String appId, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(appKeyVersion);
                    data.writeStrongInterface(callback);
                    // FLAG_ONEWAY with a null reply makes transact return once the call is queued,
                    // so an exception thrown by the service never reaches this caller and the
                    // outcome arrives only through callback.
                    this.mRemote.transact(TRANSACTION_getAppKeyInfo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel returns to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void getAppKeyInfoByVersion(String appId, long sort, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeLong(sort);
                    data.writeString(appKeyVersion);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_getAppKeyInfoByVersion, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getRemoteAppKeyInfo(String appId, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(appKeyVersion);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_getRemoteAppKeyInfo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every call does nothing and asBinder returns null, so no callback is
     * ever invoked through it.
     */
    class Default implements IBrivaTorKeyChainService {
        public IBinder asBinder() {
            return null;
        }

        public void getAppKeyInfo(String appId, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException {
        }

        public void getAppKeyInfoByVersion(String appId, long sort, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException {
        }

        public void getRemoteAppKeyInfo(String appId, String appKeyVersion, IGetAppKeyCallback callback) throws RemoteException {
        }
    }
}
