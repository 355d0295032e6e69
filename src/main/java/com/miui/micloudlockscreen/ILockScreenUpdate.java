/*
 * Defines a Binder notification that carries two int values, a lock screen type and a change type,
 * together with an IRequestSecretPinCallback the receiver can call. Stub.asInterface yields the
 * local implementation or a proxy. The proxy writes the two ints and the callback binder in that
 * order and then blocks until the receiver's onTransact has read them and run onLockScreenUpdated.
 * Because the callback travels as a binder, the receiver gets a proxy to it and can send
 * onRequestResult requests back to the sender's process.
 */
package com.miui.micloudlockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILockScreenUpdate extends IInterface {
    static final String DESCRIPTOR = "com.miui.micloudlockscreen.ILockScreenUpdate";

    void onLockScreenUpdated(int lockScreenType, int changeType, IRequestSecretPinCallback callback)
            throws RemoteException;

    static abstract class Stub extends Binder implements ILockScreenUpdate {
        /**
         * This interface has a single method, so its code is FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_onLockScreenUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, ILockScreenUpdate.DESCRIPTOR);
        }

        public static ILockScreenUpdate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ILockScreenUpdate)) {
                return (ILockScreenUpdate) iin;
            }

            return new LockScreenUpdateProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class LockScreenUpdateProxy implements ILockScreenUpdate {
            private IBinder remote;

            LockScreenUpdateProxy(IBinder remoteVal) {
                remote = remoteVal;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onLockScreenUpdated(int lockScreenType, int changeType, IRequestSecretPinCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(lockScreenType);
                    data.writeInt(changeType);
                    // The callback's binder is sent by reference, so calls the receiver makes on
                    // it run in the sender's process; a null callback is received as null.
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_onLockScreenUpdated, data, reply, 0);
                    // Rethrows any exception the receiver recorded in reply before returning
                    // normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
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
                case TRANSACTION_onLockScreenUpdated: {
                    final int arg_lockScreenType = data.readInt();
                    final int arg_changeType = data.readInt();
                    // Wraps the received binder so the implementation can call onRequestResult on
                    // the sender; a null binder yields a null callback.
                    final IRequestSecretPinCallback arg_callback = IRequestSecretPinCallback.Stub.asInterface(data.readStrongBinder());
                    this.onLockScreenUpdated(arg_lockScreenType, arg_changeType, arg_callback);
                    // Written only after onLockScreenUpdated returns, so the blocked caller
                    // resumes once handling is done.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Discards every notification, and asBinder returns null, so an instance cannot be sent over
     * Binder.
     */
    static class Default implements ILockScreenUpdate {
        
    public void onLockScreenUpdated(int lockScreenType, int changeType, IRequestSecretPinCallback callback) throws RemoteException {
    }

    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
