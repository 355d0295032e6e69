/*
 * Binder IPC contract that delivers a batch of SyncStatusResult objects in one onResult call. It
 * uses the same Stub and Proxy shape: asInterface returns the local Stub in-process and a Proxy
 * otherwise. The Proxy's list encoding in _Parcel must match what Stub.onTransact reads with
 * createTypedArrayList.
 */
package com.xiaomi.cloudkit.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ISyncStatusCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.cloudkit.service.ISyncStatusCallback";

    /**
     * A no-op callback whose asBinder returns null, so it has no Binder to pass across processes.
     */
    public static class Default implements ISyncStatusCallback {
        @Override
        public void onResult(List<SyncStatusResult> results) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISyncStatusCallback {
        /**
         * The only method code; it must match on both ends.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a new Proxy.
         */
        public static ISyncStatusCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISyncStatusCallback))) {
                return ((ISyncStatusCallback) iin);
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
            if ((code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)) {
                // Enforces the token only for app-defined call codes.
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResult: {
                    java.util.List<com.xiaomi.cloudkit.service.SyncStatusResult> _arg0;
                    // The list arrives as a count followed by one null-flagged item per entry; a
                    // count of -1 yields null, so onResult may receive null as well as an empty
                    // list.
                    _arg0 = data.createTypedArrayList(SyncStatusResult.CREATOR);
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISyncStatusCallback {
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
            public void onResult(List<SyncStatusResult> results) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());

                    _Parcel.writeTypedList(_data, results);

                    // A blocking two-way call; readException rethrows a reported remote exception.
                    this.remote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Returns both parcels to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onResult(List<SyncStatusResult> results) throws RemoteException;

    class _Parcel {
        private static void writeNullableTypedItem(Parcel parcel, Parcelable p, int f) {
            if (p != null) {
                parcel.writeInt(1);
                p.writeToParcel(parcel, f);
            } else {
                parcel.writeInt(0);
            }
        }

        static void writeTypedList(Parcel parcel, List<? extends Parcelable> L) {
            writeTypedListItems(parcel, L);
        }

        /**
         * A null list is written as -1 and an empty one as 0. Otherwise the count comes first: two
         * results become 2, then 1 and the first body, then 1 and the second. A null element is
         * written as a lone 0.
         */
        private static void writeTypedListItems(Parcel parcel, List<? extends Parcelable> list) {
            if (list == null) {
                parcel.writeInt(-1);
            } else {
                int N = list.size();
                parcel.writeInt(N);
                for (int i = 0; i < N; i++) {
                    writeNullableTypedItem(parcel, list.get(i), 0);
                }
            }
        }
    }
}
