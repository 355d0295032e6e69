/*
 * Defines a Binder IPC contract with one call, getPassword, which sends a realm string and
 * receives a string back from the hosting process. A service subclasses Stub; clients call
 * Stub.asInterface on the IBinder they obtain and receive the local Stub or a marshalling Proxy.
 * The request parcel carries the interface token and then the realm. The reply carries an
 * exception header and then the result. Proxy.getPassword writes these fields in exactly the order
 * Stub.onTransact reads them, so any new argument must be added on both sides in the same
 * position.
 */
package com.miui.cloudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPasspointKeyInterface extends IInterface {
    public static final String DESCRIPTOR = "com.miui.cloudservice.IPasspointKeyInterface";

    public String getPassword(String realm) throws RemoteException;

    public static abstract class Stub extends Binder implements IPasspointKeyInterface {
        /**
         * Transaction code 1, the first user code, so the token check in onTransact applies to it.
         */
        static final int TRANSACTION_getPassword = 1;

        private static class Proxy implements IPasspointKeyInterface {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getPassword(String realm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.cloudservice.IPasspointKeyInterface");
                    // The realm must follow the token, because onTransact reads it only after
                    // enforceInterface has consumed the token.
                    data.writeString(realm);
                    // Blocks until the service replies, because flags 0 means a synchronous call.
                    this.remote.transact(TRANSACTION_getPassword, data, reply, 0);
                    // Surfaces an exception thrown on the service side before the string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // The finally block recycles the parcels whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Lets same-process lookups through queryLocalInterface find this Stub directly.
            attachInterface(this, "com.miui.cloudservice.IPasspointKeyInterface");
        }

        public static IPasspointKeyInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface("com.miui.cloudservice.IPasspointKeyInterface");
            // A null binder yields null. A local implementation is returned as is, and anything
            // else gets a Proxy.
            return (local == null || !(local instanceof IPasspointKeyInterface)) ? new Proxy(iBinder) : (IPasspointKeyInterface) local;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Rejects a caller whose first token differs from this descriptor, before the
                // realm is read.
                data.enforceInterface("com.miui.cloudservice.IPasspointKeyInterface");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.miui.cloudservice.IPasspointKeyInterface");
                return true;
            }
            if (code != TRANSACTION_getPassword) {
                // Codes other than getPassword and the descriptor query fall through to Binder's
                // default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // A null realm written by the proxy reads back as null and is handed to getPassword
            // unchanged.
            String password = getPassword(data.readString());
            reply.writeNoException();
            reply.writeString(password);
            return true;
        }
    }

    /**
     * A fallback with no binder behind it: every password lookup yields null.
     */
    public static class Default implements IPasspointKeyInterface {
        @Override // com.miui.cloudservice.IPasspointKeyInterface
        public String getPassword(String realm) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
