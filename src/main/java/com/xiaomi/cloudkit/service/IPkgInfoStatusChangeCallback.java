/*
 * Binder IPC contract that reports one package's sync status change, carrying the package name and
 * a SyncStatusResult that may be null. A receiver extends Stub and implements onStatusChanged. A
 * sender gets an instance from Stub.asInterface: the local Stub itself in the same process, or
 * else a Proxy that marshals the call. Proxy.onStatusChanged and Stub.onTransact must write and
 * read the same fields in the same order: the interface token, the string, then the null-flagged
 * parcelable from _Parcel.
 */
package com.xiaomi.cloudkit.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPkgInfoStatusChangeCallback extends IInterface {
    /**
     * The token each call carries; the receiving Stub rejects call transactions whose token
     * differs.
     */
    String DESCRIPTOR = "com.xiaomi.cloudkit.service.IPkgInfoStatusChangeCallback";

    /**
     * Default implementation for IPkgInfoStatusChangeCallback.
     */
    public static class Default implements IPkgInfoStatusChangeCallback {
        @Override
        public void onStatusChanged(String pkgName, SyncStatusResult result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // With no Binder behind it, Default cannot be sent across processes; its callback does
            // nothing.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IPkgInfoStatusChangeCallback {
        /**
         * The code is an offset from FIRST_CALL_TRANSACTION, and both sides of the connection must
         * use the same value.
         */
        static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it and asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPkgInfoStatusChangeCallback interface,
         * generating a proxy if needed.
         */
        public static IPkgInfoStatusChangeCallback asInterface(IBinder obj) {
            // A null binder yields null. A local binder returns the object itself, so calls are
            // direct; otherwise each call goes through a new Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPkgInfoStatusChangeCallback))) {
                return ((IPkgInfoStatusChangeCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only app-defined call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are answered without the check.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    String _arg0;
                    _arg0 = data.readString();
                    com.xiaomi.cloudkit.service.SyncStatusResult _arg1;
                    // A leading 0 marker makes the result null, and that null is passed on to
                    // onStatusChanged.
                    _arg1 = (SyncStatusResult) _Parcel.readParcelable(data, com.xiaomi.cloudkit.service.SyncStatusResult.CREATOR);
                    this.onStatusChanged(_arg0, _arg1);
                    // Writes the success marker that Proxy's readException consumes before
                    // returning.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPkgInfoStatusChangeCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStatusChanged(String pkgName, SyncStatusResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());

                    _data.writeString(pkgName);
                    _Parcel.writeParcelable(_data, result, 0);

                    // Flags 0 makes this a blocking two-way call; readException then rethrows any
                    // exception the remote side reported.
                    this.remote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain and are recycled in finally, whether or
                    // not the transaction threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onStatusChanged(String pkgName, SyncStatusResult result) throws RemoteException;

    class _Parcel {
        /**
         * A null parcelable is sent as a single int 0; a present one is sent as int 1 followed by
         * its own fields.
         */
        private static void writeNullableParcelable(Parcel parcel, Parcelable p, int flags) {
            if (p != null) {
                parcel.writeInt(1);
                p.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Mirrors the writer: reads the marker int first and calls the creator only when it is
         * nonzero.
         */
        private static Object readNullableParcelable(Parcel parcel, Parcelable.Creator<?> c) {
            boolean present = (0 != parcel.readInt());
            return present ? c.createFromParcel(parcel) : null;
        }

        static void writeParcelable(Parcel parcel, Parcelable p, int f) {
            writeNullableParcelable(parcel, p, f);
        }

        static Object readParcelable(Parcel parcel, Parcelable.Creator<?> c) {
            return readNullableParcelable(parcel, c);
        }
    }

}
