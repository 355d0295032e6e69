/*
 * Hand-written binder interface. Stub turns incoming transaction codes into calls on the service's
 * implementation, and Proxy marshals the same calls for a remote caller. Both sides must agree on
 * DESCRIPTOR, the codes and the parcel layout. Each call carries the interface token and at most
 * one argument, a boolean written as an int or a callback binder. Each reply carries the exception
 * status before any value.
 */
package com.miui.cloudservice.state;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The sync state service's binder interface for other apps: the account's sync state (the name of
 * its BrivaTorSyncState), the data not yet synced and pending, a new check on request, and
 * callbacks told each new state.
 */
public interface IBrivaTorSyncStateService extends IInterface {
    /**
     * Proxy writes this as the interface token and Stub enforces it, so a caller sending any other
     * token is rejected before a method runs.
     */
    String DESCRIPTOR = "com.miui.cloudservice.state.IBrivaTorSyncStateService";
    /**
     * The codes must stay consecutive with unregister last, because onTransact's range check and
     * its default branch rely on that; a new call needs a code after the last one and a wider
     * check.
     */
    int TRANSACTION_GET_SYNC_STATE = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_GET_DIRTY_COUNT = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_GET_PENDING_COUNT = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_CHECK_SYNC_STATE = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_UNREGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 5;

    /**
     * Returns the name of a BrivaTorSyncState, such as "SYNCING".
     */
    String getSyncState() throws RemoteException;

    int getDirtyCount() throws RemoteException;

    int getPendingCount() throws RemoteException;

    void checkSyncState(boolean force) throws RemoteException;

    void registerCallback(StateCallback callback) throws RemoteException;

    void unregisterCallback(StateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IBrivaTorSyncStateService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the Stub itself, so calls
         * then skip parceling, and any other binder is wrapped in a Proxy.
         */
        public static IBrivaTorSyncStateService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBrivaTorSyncStateService ? (IBrivaTorSyncStateService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the range, including the system ones, are left to Binder's default
            // handling.
            if (code < TRANSACTION_GET_SYNC_STATE || code > TRANSACTION_UNREGISTER_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked before any argument is read, so a wrong token never reaches the
            // implementation.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_GET_SYNC_STATE:
                    String state = getSyncState();
                    reply.writeNoException();
                    reply.writeString(state);
                    return true;
                case TRANSACTION_GET_DIRTY_COUNT:
                    int dirty = getDirtyCount();
                    reply.writeNoException();
                    reply.writeInt(dirty);
                    return true;
                case TRANSACTION_GET_PENDING_COUNT:
                    int pending = getPendingCount();
                    reply.writeNoException();
                    reply.writeInt(pending);
                    return true;
                case TRANSACTION_CHECK_SYNC_STATE:
                    // Any non-zero int counts as true, matching Proxy's 1 or 0.
                    checkSyncState(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_REGISTER_CALLBACK:
                    registerCallback(StateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Only TRANSACTION_UNREGISTER_CALLBACK can arrive here, because the range check
                // has already excluded every other code.
                default:
                    unregisterCallback(StateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
        }
    }

    class Proxy implements IBrivaTorSyncStateService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Sends one call and returns the reply, which the caller reads and then recycles. The
         * request parcel is recycled here whether the call succeeds or throws.
         */
        private Parcel call(int code, Object arg) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null argument writes nothing. Booleans and callbacks are written in the form
                // onTransact reads for their codes.
                if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else if (arg instanceof StateCallback) {
                    data.writeStrongBinder(((StateCallback) arg).asBinder());
                }
                // Flags 0 makes the call synchronous, so even checkSyncState waits for the reply.
                remote.transact(code, data, reply, 0);
                // Rethrows an exception written by the remote side; it must come before any value
                // is read, because writeNoException puts the status first.
                reply.readException();
                return reply;
            } finally {
                data.recycle();
            }
        }

        @Override
        public String getSyncState() throws RemoteException {
            Parcel reply = call(TRANSACTION_GET_SYNC_STATE, null);
            String state = reply.readString();
            reply.recycle();
            return state;
        }

        @Override
        public int getDirtyCount() throws RemoteException {
            Parcel reply = call(TRANSACTION_GET_DIRTY_COUNT, null);
            int count = reply.readInt();
            reply.recycle();
            return count;
        }

        @Override
        public int getPendingCount() throws RemoteException {
            Parcel reply = call(TRANSACTION_GET_PENDING_COUNT, null);
            int count = reply.readInt();
            reply.recycle();
            return count;
        }

        @Override
        public void checkSyncState(boolean force) throws RemoteException {
            // The reply holds only the exception status, so it is recycled at once.
            call(TRANSACTION_CHECK_SYNC_STATE, force).recycle();
        }

        @Override
        public void registerCallback(StateCallback callback) throws RemoteException {
            call(TRANSACTION_REGISTER_CALLBACK, callback).recycle();
        }

        @Override
        public void unregisterCallback(StateCallback callback) throws RemoteException {
            call(TRANSACTION_UNREGISTER_CALLBACK, callback).recycle();
        }
    }
}
