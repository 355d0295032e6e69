/*
 * Defines a Binder callback through which a remote side reports the results of a decrypt, an
 * encrypt and a support check. The nested Proxy packs each call into a parcel as interface token,
 * int result code, then a byte array or a 0/1 int, and sends it one-way. Stub unpacks the parcel
 * in the same order and calls the matching method. Both sides must agree on transaction codes 1 to
 * 3 and on field order.
 */
package com.xiaomi.micloudkeybag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnVelvaTorCallFinishedListener extends IInterface {

    void onDecryptFinished(int resultCode, byte[] out) throws RemoteException;

    void onEncryptFinished(int resultCode, byte[] out) throws RemoteException;

    void onIsSupportedFinished(int resultCode, boolean supported) throws RemoteException;

    /**
     * Subclass this and implement the three callbacks to receive results in this process, then
     * pass the instance across Binder.
     */
    public static abstract class Stub extends Binder implements IOnVelvaTorCallFinishedListener {
        private static final String DESCRIPTOR = "com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener";
        static final int TRANSACTION_onDecryptFinished = 3;
        static final int TRANSACTION_onEncryptFinished = 2;
        static final int TRANSACTION_onIsSupportedFinished = 1;

        /**
         * Registering the descriptor lets queryLocalInterface return this object, so same-process
         * callers skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it is in this process and
         * implements the interface, and otherwise a Proxy that forwards over Binder.
         */
        public static IOnVelvaTorCallFinishedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOnVelvaTorCallFinishedListener)) {
                return new Proxy(obj);
            }
            return (IOnVelvaTorCallFinishedListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every handled code checks the interface token first and returns true; nothing is written
         * to reply for the three callbacks because they arrive one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    onEncryptFinished(data.readInt(), data.createByteArray());
                    return true;
                } else if (code == 3) {
                    data.enforceInterface(DESCRIPTOR);
                    onDecryptFinished(data.readInt(), data.createByteArray());
                    return true;
                } else if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int becomes true, which matches the Proxy writing 1 for true and 0
                // for false.
                onIsSupportedFinished(data.readInt(), data.readInt() != 0);
                return true;
            }
        }

        private static class Proxy implements IOnVelvaTorCallFinishedListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener
            public void onDecryptFinished(int resultCode, byte[] out) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(resultCode);
                    obtain.writeByteArray(out);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the
                    // receiver and no reply parcel is needed.
                    this.remote.transact(3, obtain, null, 1);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    obtain.recycle();
                }
            }

            @Override // com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener
            public void onEncryptFinished(int resultCode, byte[] out) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(resultCode);
                    obtain.writeByteArray(out);
                    this.remote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener
            public void onIsSupportedFinished(int resultCode, boolean supported) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(resultCode);
                    obtain.writeInt(supported ? 1 : 0);
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }
}
