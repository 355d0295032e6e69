/*
 * Defines the callback through which a key-chain service hands back an app key result, with the
 * binder code for it. The proxy sends appKeyInfoJson, result and message as a blocking two-way
 * call, so the sender waits until onGetAppKeyResult has returned in the receiving process.
 * Stub.onTransact unpacks the same three values in the same order and invokes the receiver's
 * implementation.
 */
package com.xiaomi.e2ee.appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetAppKeyCallback extends IInterface {

    String DESCRIPTOR = "com.xiaomi.e2ee.appkey.IGetAppKeyCallback";

    void onGetAppKeyResult(String appKeyInfoJson, int result, String message) throws RemoteException;

    abstract class Stub extends Binder implements IGetAppKeyCallback {

        static final int TRANSACTION_onGetAppKeyResult = 1;
    
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGetAppKeyCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A proxy is built whenever the binder belongs to another process; in the same process
            // the registered Stub is returned and called directly.
            if (iInterface == null || !(iInterface instanceof IGetAppKeyCallback)) {
                return new GetAppKeyCallbackProxy(binder);
            }

            return (IGetAppKeyCallback) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onGetAppKeyResult(data.readString(), data.readInt(), data.readString());
                // Marks success so that the proxy's readException finds no exception and returns
                // normally.
                reply.writeNoException();
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class GetAppKeyCallbackProxy implements IGetAppKeyCallback {
            private IBinder mRemote;

            GetAppKeyCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onGetAppKeyResult(String appKeyInfoJson, int result, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appKeyInfoJson);
                    data.writeInt(result);
                    data.writeString(message);

                    // Flags 0 make this a blocking call, unlike the one-way service requests, and
                    // an exception thrown by the receiver is rethrown here through readException.
                    this.mRemote.transact(TRANSACTION_onGetAppKeyResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Empty implementation whose asBinder returns null.
     */
    class Default implements IGetAppKeyCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onGetAppKeyResult(String appKeyInfoJson, int result, String message) throws RemoteException {}
    }
}
