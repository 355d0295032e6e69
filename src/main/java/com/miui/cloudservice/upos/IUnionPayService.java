/*
 * Declares a single-call Binder service through which a client registers a callback together with
 * a client string, plus the receiving-side stub. The stub attaches itself under the service
 * descriptor so same-process lookups find it and answers interface queries with that descriptor.
 * For transaction 1 it unmarshals the string and a callback binder before calling
 * registerCallback.
 */
package com.miui.cloudservice.upos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnionPayService extends IInterface {

    public static abstract class IUnionPayServiceStub extends Binder implements IUnionPayService {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public IUnionPayServiceStub() {
            attachInterface(this, "com.unionpay.mobilepos.UnionPayService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.unionpay.mobilepos.UnionPayService");
                return true;
            }
            data.enforceInterface("com.unionpay.mobilepos.UnionPayService");
            // The string is read before the binder, so clients must write them in that order;
            // asInterface turns the binder into a proxy or local callback, and a null binder
            // arrives as a null callback.
            registerCallback(data.readString(), IUnionPayCallback.IUnionPayCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
    }

    void registerCallback(String clientData, IUnionPayCallback callback) throws RemoteException;
}
