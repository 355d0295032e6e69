// Stand-in for the AI core service interface (binder interface, as AIDL writes it); the service is
// the host's. getPluginBinder writes the plugin's "Status" into the bundle.
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with its Stub and Proxy: the Proxy writes the interface token and arguments
 * into a Parcel and calls transact with codes 1 to 3, and Stub.onTransact reads them back in the
 * same order and calls the local implementation. asInterface returns the local object when the
 * binder lives in the same process. getPluginBinder treats the Bundle as in-out, so changes the
 * service makes to it are written to the reply and read back into the caller's Bundle.
 */
public interface IAiCrCoreService extends IInterface {
    IBinder getPluginBinder(ICoreServiceCallback callback, String token, String descriptor, String version, Bundle bundle) throws RemoteException;

    boolean isSupport(String pluginName) throws RemoteException;

    void releaseConnect(String token) throws RemoteException;

    abstract class Stub extends Binder implements IAiCrCoreService {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.IAiCrCoreService";
        static final int TRANSACTION_getPluginBinder = 1;
        static final int TRANSACTION_isSupport = 2;
        static final int TRANSACTION_releaseConnect = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAiCrCoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAiCrCoreService) {
                return (IAiCrCoreService) local;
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
                case TRANSACTION_getPluginBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    ICoreServiceCallback callback = ICoreServiceCallback.Stub.asInterface(data.readStrongBinder());
                    String token = data.readString();
                    String descriptor = data.readString();
                    String version = data.readString();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IBinder _result = getPluginBinder(callback, token, descriptor, version, bundle);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    if (bundle != null) {
                        reply.writeInt(1);
                        bundle.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isSupport: {
                    data.enforceInterface(DESCRIPTOR);
                    String pluginName = data.readString();
                    boolean _result = isSupport(pluginName);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_releaseConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    releaseConnect(token);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAiCrCoreService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getPluginBinder(ICoreServiceCallback callback, String token, String descriptor, String version, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(token);
                    data.writeString(descriptor);
                    data.writeString(version);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getPluginBinder, data, reply, 0);
                    reply.readException();
                    IBinder _result = reply.readStrongBinder();
                    if (reply.readInt() != 0) {
                        bundle.readFromParcel(reply);
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupport(String pluginName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    remote.transact(TRANSACTION_isSupport, data, reply, 0);
                    reply.readException();
                    boolean _result = reply.readInt() != 0;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void releaseConnect(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    remote.transact(TRANSACTION_releaseConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
