/*
 * Declares a Binder interface with a single method, sendSignResult, and the server-side Stub that
 * unpacks incoming transactions into calls to it. Stub registers itself under a fixed descriptor
 * string, which callers must write as the interface token. Subclasses supply sendSignResult.
 */
package com.miui.cloudservice.upos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnionPayService extends IInterface {
    void sendSignResult(String sign, IUnionPayCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements UnionPayService {
        /**
         * Transaction code the calling proxy must send; 1 equals IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_sendSignResult = 1;

        public Stub() {
            attachInterface(this, "com.unionpay.mobilepos.UnionPayService");
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.unionpay.mobilepos.UnionPayService");
                    return true;
                case TRANSACTION_sendSignResult:
                    // Rejects parcels whose interface token differs from the descriptor. The sign
                    // string and then the callback binder must be read in the same order the
                    // caller wrote them.
                    data.enforceInterface("com.unionpay.mobilepos.UnionPayService");
                    String sign = data.readString();
                    IUnionPayCallback callback = IUnionPayCallback.IUnionPayCallbackStub.asInterface(data.readStrongBinder());
                    sendSignResult(sign, callback);
                    // Writes the no-exception header that the caller's readException expects
                    // before it treats the call as successful.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
