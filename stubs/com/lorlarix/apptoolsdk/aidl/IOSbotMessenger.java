// Stand-in for the assistant's messenger interface (binder interface, as AIDL writes it); the
// service is the host's.
package com.lorlarix.apptoolsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOSbotMessenger extends IInterface {
    void sendNotification(String notification) throws RemoteException;

    abstract class Stub extends Binder implements IOSbotMessenger {
        private static final String DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IOSbotMessenger";
        static final int TRANSACTION_sendNotification = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOSbotMessenger asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOSbotMessenger) {
                return (IOSbotMessenger) local;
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
                case TRANSACTION_sendNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String notification = data.readString();
                    sendNotification(notification);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOSbotMessenger {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendNotification(String notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(notification);
                    remote.transact(TRANSACTION_sendNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
