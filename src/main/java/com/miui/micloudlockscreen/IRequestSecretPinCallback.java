/*
 * Defines a Binder callback that answers a request, made up of a type string and a data string,
 * with a string result. Stub.asInterface gives the caller either the local implementation or a
 * proxy. The proxy writes both strings, blocks on transact, and then reads the exception header
 * and the result from the reply. Stub.onTransact reads the strings in the same order, calls
 * onRequestResult, and writes the header ahead of the result. ILockScreenUpdate passes an instance
 * of this callback to its receiver.
 */
package com.miui.micloudlockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRequestSecretPinCallback extends IInterface {
    static final String DESCRIPTOR = "com.miui.micloudlockscreen.IRequestSecretPinCallback";

    String onRequestResult(String requestType, String requestData)
            throws RemoteException;

    static abstract class Stub extends Binder implements IRequestSecretPinCallback {
        /**
         * This interface has a single method, so its code is FIRST_CALL_TRANSACTION with no
         * offset.
         */
        static final int TRANSACTION_onRequestResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, IRequestSecretPinCallback.DESCRIPTOR);
        }

        public static IRequestSecretPinCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRequestSecretPinCallback)) {
                return (IRequestSecretPinCallback) iin;
            }

            return new RequestSecretPinCallbackProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class RequestSecretPinCallbackProxy implements IRequestSecretPinCallback {
            private IBinder remote;

            RequestSecretPinCallbackProxy(IBinder remoteVal) {
                remote = remoteVal;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String onRequestResult(String requestType, String requestData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestType);
                    data.writeString(requestData);
                    // Flags 0 make this a blocking round trip; the result is only available once
                    // the implementation has returned.
                    remote.transact(TRANSACTION_onRequestResult, data, reply, 0);
                    reply.readException();
                    // Read only after readException succeeds, matching the header-then-string
                    // order that onTransact writes; a null answer comes back as null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onRequestResult: {
                    final String arg_requestType = data.readString();
                    final String arg_requestData = data.readString();
                    // The implementation's return value may be null, and writeString carries null
                    // through unchanged.
                    final String result = this.onRequestResult(arg_requestType, arg_requestData);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Answers every request with null and has no binder, since asBinder returns null.
     */
    static class Default implements IRequestSecretPinCallback {
        
    public String onRequestResult(String requestType, String requestData) throws RemoteException {
      return null;
    }

    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
