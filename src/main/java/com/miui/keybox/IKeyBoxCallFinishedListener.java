/*
 * Defines the Binder callback through which key box results are reported as a function type, an
 * int result and a response string. The service side wraps the listener binder it received with
 * Stub.asInterface and calls onCallKeyBoxResult, whose proxy writes the three values in order. On
 * the listener's side, Stub.onTransact reads them back and runs the implementation. The call is
 * synchronous, so the reporting side waits until the listener's implementation has returned.
 */
package com.miui.keybox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//callKeyBox回调接口
public interface IKeyBoxCallFinishedListener extends IInterface {
    static final String DESCRIPTOR = "com.miui.keybox.IKeyBoxCallFinishedListener";

    // 结果回调
    void onCallKeyBoxResult(String funType, int result, String response)
        throws RemoteException;

    static abstract class Stub extends Binder implements IKeyBoxCallFinishedListener {
        /**
         * There is a single method, so its code is FIRST_CALL_TRANSACTION with no offset.
         */
        static final int TRANSACTION_onCallKeyBoxResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, IKeyBoxCallFinishedListener.DESCRIPTOR);
        }

        public static IKeyBoxCallFinishedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IKeyBoxCallFinishedListener)) {
                return (IKeyBoxCallFinishedListener) iin;
            }

            return new KeyBoxCallFinishedListenerProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class KeyBoxCallFinishedListenerProxy implements IKeyBoxCallFinishedListener {
            private IBinder remote;

            KeyBoxCallFinishedListenerProxy(IBinder remoteVal) {
                remote = remoteVal;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onCallKeyBoxResult(String funType, int result, String response) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(funType);
                    data.writeInt(result);
                    data.writeString(response);
                    // Flags 0 make the caller block until the listener's onTransact has written
                    // its reply; readException then rethrows any exception recorded in that reply.
                    remote.transact(TRANSACTION_onCallKeyBoxResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // A token mismatch throws here before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onCallKeyBoxResult: {
                    final String arg_funType = data.readString();
                    final int arg_result = data.readInt();
                    final String arg_response = data.readString();
                    this.onCallKeyBoxResult(arg_funType, arg_result, arg_response);
                    // Only the no-exception header is written, because the callback returns
                    // nothing.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }


    /**
     * Ignores every result and has no binder, since asBinder returns null.
     */
    static class Default implements IKeyBoxCallFinishedListener {
    
    public void onCallKeyBoxResult(String funType, int result, String response) throws RemoteException {
    }

    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
