/*
 * Carries a sync state's name from the state service to a client across processes, in the usual
 * AIDL shape. A client subclasses Stub to receive calls, and the service wraps the client's binder
 * with asInterface to send them. Stub turns an incoming transaction into onStateChanged, and Proxy
 * packs a call into a one-way transaction, so both sides must agree on DESCRIPTOR and the
 * transaction code.
 */
package com.miui.cloudservice.state;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's callback for the sync state service (a binder interface): told each new state, by
 * the name of its BrivaTorSyncState.
 */
public interface StateCallback extends IInterface {
    String DESCRIPTOR = "com.miui.cloudservice.state.StateCallback";
    int TRANSACTION_ON_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION;

    void onStateChanged(String state) throws RemoteException;

    abstract class Stub extends Binder implements StateCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static StateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the receiver's own process the binder is the Stub itself and is used directly; a
            // binder from another process is wrapped in a Proxy.
            return local instanceof StateCallback ? (StateCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_STATE_CHANGED) {
                // Throws SecurityException when the parcel's interface token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                onStateChanged(data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Proxy implements StateCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onStateChanged(String state) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(state);
                // With FLAG_ONEWAY and no reply parcel, transact returns without waiting for the
                // client, and the client's exceptions never come back to the caller.
                remote.transact(TRANSACTION_ON_STATE_CHANGED, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
