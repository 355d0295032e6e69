// Stand-in for the paint plugin's status callback (binder interface, as AIDL writes it).
package com.xiaomi.aicr.paintservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPaintStatusCallback extends IInterface {
    abstract class Stub extends Binder implements IPaintStatusCallback {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.paintservice.IPaintStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaintStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPaintStatusCallback) {
                return (IPaintStatusCallback) local;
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
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPaintStatusCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
