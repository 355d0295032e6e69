/*
 * Defines a Binder IPC contract with a single call, getAccount, which returns one string from the
 * process that hosts the implementation. A service subclasses Stub and implements getAccount. A
 * client passes the IBinder it receives to Stub.asInterface and gets back either the Stub itself
 * (same process) or a Proxy that marshals the call. Proxy.getAccount and Stub.onTransact must
 * agree on three things: the transaction code, the interface token written first, and a reply made
 * of an exception header followed by one string.
 */
package com.miui.cloudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHighPrecisePositionInterface extends IInterface {
    public static final String DESCRIPTOR = "com.miui.cloudservice.IHighPrecisePositionInterface";

    public String getAccount() throws RemoteException;

    public static abstract class Stub extends Binder implements IHighPrecisePositionInterface {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION (1), so this code falls inside the range where
         * onTransact enforces the interface token.
         */
        static final int TRANSACTION_getAccount = 1;

        private static class Proxy implements IHighPrecisePositionInterface {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Flags 0 make the transact synchronous, so the calling thread blocks until the remote
             * onTransact has filled the reply.
             */
            @Override
            public String getAccount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.cloudservice.IHighPrecisePositionInterface");
                    this.remote.transact(TRANSACTION_getAccount, data, reply, 0);
                    // If the service recorded an exception in the reply, it is rethrown here
                    // rather than being read as the account string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object to same-process callers, which avoids parceling.
            attachInterface(this, "com.miui.cloudservice.IHighPrecisePositionInterface");
        }

        public static IHighPrecisePositionInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface("com.miui.cloudservice.IHighPrecisePositionInterface");
            // A local object is used directly only if it implements this interface; any other
            // non-null binder is wrapped in a Proxy.
            return (local == null || !(local instanceof IHighPrecisePositionInterface)) ? new Proxy(iBinder) : (IHighPrecisePositionInterface) local;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws if the token the caller wrote first is not this descriptor, so a
                // mismatched client fails before getAccount runs.
                data.enforceInterface("com.miui.cloudservice.IHighPrecisePositionInterface");
            }
            // Answers a query for the binder's descriptor without any token check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.miui.cloudservice.IHighPrecisePositionInterface");
                return true;
            }
            if (code != TRANSACTION_getAccount) {
                return super.onTransact(code, data, reply, flags);
            }
            String account = getAccount();
            // The reply holds the no-exception header and then the string, the same order
            // Proxy.getAccount reads them back.
            reply.writeNoException();
            reply.writeString(account);
            return true;
        }
    }

    public static class Default implements IHighPrecisePositionInterface {
        @Override // com.miui.cloudservice.IHighPrecisePositionInterface
        public String getAccount() throws RemoteException {
            // A no-op fallback: the account is null, and asBinder also returns null because no
            // binder backs this object.
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
