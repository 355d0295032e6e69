// Stand-in for the AI core service's callback to a plugin manager (binder interface, as AIDL writes
// it).
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface whose Proxy and Stub pass onDownload's binder and speed's name and
 * long value through a Parcel under codes 1 and 2; neither call returns a value.
 */
public interface ICoreServiceCallback extends IInterface {
    void onDownload(IBinder binder) throws RemoteException;

    void speed(String name, long speed) throws RemoteException;

    abstract class Stub extends Binder implements ICoreServiceCallback {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.ICoreServiceCallback";
        static final int TRANSACTION_onDownload = 1;
        static final int TRANSACTION_speed = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICoreServiceCallback) {
                return (ICoreServiceCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    onDownload(binder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_speed: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    long speed = data.readLong();
                    speed(name, speed);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICoreServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDownload(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    remote.transact(TRANSACTION_onDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void speed(String name, long speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeLong(speed);
                    remote.transact(TRANSACTION_speed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
