/*
 * Defines a Binder callback with two methods that each report a result as an int code plus a
 * string, and the marshalling for both ends of the call. A caller holding an IBinder goes through
 * asInterface. It gets a same-process object when the binder's local interface matches, and
 * otherwise a proxy wrapping the binder. The proxy writes the interface descriptor, the code and
 * the message into a Parcel, then transacts with code 1 for onSuccess or 2 for onError. The stub's
 * onTransact checks the descriptor, reads the fields back in the same order and dispatches to the
 * matching abstract method.
 */
package com.miui.cloudservice.upos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnionPayCallback extends IInterface {

    public static abstract class IUnionPayCallbackStub extends Binder implements IUnionPayCallback {
        public static IUnionPayCallback asInterface(IBinder binder) {
            // A null binder yields a null callback rather than a proxy, so callers must check the
            // result before use.
            if (binder == null) {
                return null;
            }
            // A local interface exists only when an object was attached under this descriptor in
            // this process; otherwise every call goes through the proxy and across Binder.
            IInterface localInterface = binder.queryLocalInterface("com.unionpay.mobilepos.XiaomiCallback");
            if (localInterface == null || !(localInterface instanceof IUnionPayCallback)) {
                return new IUnionPayCallbackProxy(binder);
            }
            return (IUnionPayCallback) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // The call is rejected when the parcel's leading token is not this descriptor,
                    // which the proxy always writes first.
                    data.enforceInterface("com.unionpay.mobilepos.XiaomiCallback");
                    // The int is read before the string because the proxy writes them in that
                    // order; swapping either side would misread the parcel.
                    int successCode = data.readInt();
                    onSuccess(successCode, data.readString());
                    // Writing no exception lets the proxy's readException return normally instead
                    // of rethrowing.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.unionpay.mobilepos.XiaomiCallback");
                    int errorCode = data.readInt();
                    onError(errorCode, data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall to Binder's default handling, which covers interface
                    // queries.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class IUnionPayCallbackProxy implements IUnionPayCallback {
            private IBinder remote;

            IUnionPayCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onSuccess(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.mobilepos.XiaomiCallback");
                    data.writeInt(code);
                    data.writeString(message);
                    // Flag 0 makes a blocking two-way call, and readException rethrows any
                    // exception the remote side wrote into the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.mobilepos.XiaomiCallback");
                    data.writeInt(code);
                    data.writeString(message);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    void onError(int code, String message) throws RemoteException;

    void onSuccess(int code, String message) throws RemoteException;
}
