package com.miui.cloudservice.upos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnionPayCallback extends IInterface {

    public static abstract class IUnionPayCallbackStub extends Binder implements IUnionPayCallback {
        /**
         * A null binder gives null. A binder in the same process gives its local object. Any other
         * binder is wrapped in a proxy.
         */
        public static IUnionPayCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.unionpay.mobilepos.XiaomiCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IUnionPayCallback)) {
                return new IUnionPayCallbackProxy(iBinder);
            }
            return (IUnionPayCallback) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.unionpay.mobilepos.XiaomiCallback");
                    int successCode = parcel.readInt();
                    onSuccess(successCode, parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("com.unionpay.mobilepos.XiaomiCallback");
                    int errorCode = parcel.readInt();
                    onError(errorCode, parcel.readString());
                    parcel2.writeNoException();
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class IUnionPayCallbackProxy implements IUnionPayCallback {
            private IBinder remote;

            IUnionPayCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Sends transaction 1 carrying the interface token, the code and the message. The
             * receiver must read them in that same order.
             */
            @Override
            public void onSuccess(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.unionpay.mobilepos.XiaomiCallback");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    this.remote.transact(1, obtain, obtain2, 0);
                    // This rethrows any exception the remote side reported, after the call
                    // returns.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onError(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.unionpay.mobilepos.XiaomiCallback");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    // Transaction 2 means onError. Its layout matches onSuccess, so the two differ
                    // only by transaction code.
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    void onError(int i, String str) throws RemoteException;

    void onSuccess(int i, String str) throws RemoteException;
}
