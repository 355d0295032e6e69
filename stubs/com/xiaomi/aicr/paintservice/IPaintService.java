// Stand-in for the AI paint plugin interface (binder interface, as AIDL writes it); the plugin is
// the host's.
package com.xiaomi.aicr.paintservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the paint plugin: the Proxy marshals each call under codes 1 to 6, and
 * Stub.onTransact unmarshals it in the same order and writes back the int result. For getBitmap it
 * instead writes a presence flag followed by the Bitmap, where a flag of 0 means null.
 */
public interface IPaintService extends IInterface {
    int paintService_check() throws RemoteException;

    int paintService_init() throws RemoteException;

    int paintService_paintWithCallback(int height, int width, String text, IPaintStatusCallback callback) throws RemoteException;

    int paintService_getProcess(int timeoutMs) throws RemoteException;

    Bitmap paintService_getBitmap(int timeoutMs) throws RemoteException;

    int paintService_release() throws RemoteException;

    abstract class Stub extends Binder implements IPaintService {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.paintservice.IPaintService";
        static final int TRANSACTION_paintService_check = 1;
        static final int TRANSACTION_paintService_init = 2;
        static final int TRANSACTION_paintService_paintWithCallback = 3;
        static final int TRANSACTION_paintService_getProcess = 4;
        static final int TRANSACTION_paintService_getBitmap = 5;
        static final int TRANSACTION_paintService_release = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaintService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPaintService) {
                return (IPaintService) local;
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
                case TRANSACTION_paintService_check: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = paintService_check();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_paintService_init: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = paintService_init();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_paintService_paintWithCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int height = data.readInt();
                    int width = data.readInt();
                    String text = data.readString();
                    IPaintStatusCallback callback = IPaintStatusCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = paintService_paintWithCallback(height, width, text, callback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_paintService_getProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeoutMs = data.readInt();
                    int _result = paintService_getProcess(timeoutMs);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_paintService_getBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeoutMs = data.readInt();
                    Bitmap _result = paintService_getBitmap(timeoutMs);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_paintService_release: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = paintService_release();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPaintService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int paintService_check() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_paintService_check, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_paintService_init, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_paintWithCallback(int height, int width, String text, IPaintStatusCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(height);
                    data.writeInt(width);
                    data.writeString(text);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_paintService_paintWithCallback, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_getProcess(int timeoutMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeoutMs);
                    remote.transact(TRANSACTION_paintService_getProcess, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bitmap paintService_getBitmap(int timeoutMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeoutMs);
                    remote.transact(TRANSACTION_paintService_getBitmap, data, reply, 0);
                    reply.readException();
                    Bitmap _result = reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_paintService_release, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
