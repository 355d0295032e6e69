// Stand-in for the binder interface of the device's key service (bound with action
// "com.xiaomi.android.manager.IMtService"), written as AIDL would: key version, prepare and reload
// per key type, and the widevine key.
package com.xiaomi.android.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMtService extends IInterface {
    int getKeyVersion(int keyType) throws RemoteException;

    byte[] prepareKey(int keyType) throws RemoteException;

    int reloadKey(int keyType, byte[] clientData, byte[] signature) throws RemoteException;

    int widevineGetVersion() throws RemoteException;

    byte[] widevinePrepare() throws RemoteException;

    int widevineLoad(byte[] ticket, byte[] pems) throws RemoteException;

    abstract class Stub extends Binder implements IMtService {
        private static final String DESCRIPTOR = "com.xiaomi.android.manager.IMtService";
        static final int TRANSACTION_getKeyVersion = 1;
        static final int TRANSACTION_prepareKey = 2;
        static final int TRANSACTION_reloadKey = 3;
        static final int TRANSACTION_widevineGetVersion = 4;
        static final int TRANSACTION_widevinePrepare = 5;
        static final int TRANSACTION_widevineLoad = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMtService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMtService) {
                return (IMtService) local;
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
            if (code < TRANSACTION_getKeyVersion || code > TRANSACTION_widevineLoad) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getKeyVersion: {
                    int result = getKeyVersion(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_prepareKey: {
                    byte[] result = prepareKey(data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_reloadKey: {
                    int keyType = data.readInt();
                    byte[] clientData = data.createByteArray();
                    int result = reloadKey(keyType, clientData, data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_widevineGetVersion: {
                    int result = widevineGetVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_widevinePrepare: {
                    byte[] result = widevinePrepare();
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                default: {
                    byte[] ticket = data.createByteArray();
                    int result = widevineLoad(ticket, data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
        }

        private static class Proxy implements IMtService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private byte[] readBytes(Parcel reply) {
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getKeyVersion(int keyType) throws RemoteException {
                Parcel data = request();
                data.writeInt(keyType);
                return readInt(call(TRANSACTION_getKeyVersion, data));
            }

            @Override
            public byte[] prepareKey(int keyType) throws RemoteException {
                Parcel data = request();
                data.writeInt(keyType);
                return readBytes(call(TRANSACTION_prepareKey, data));
            }

            @Override
            public int reloadKey(int keyType, byte[] clientData, byte[] signature) throws RemoteException {
                Parcel data = request();
                data.writeInt(keyType);
                data.writeByteArray(clientData);
                data.writeByteArray(signature);
                return readInt(call(TRANSACTION_reloadKey, data));
            }

            @Override
            public int widevineGetVersion() throws RemoteException {
                return readInt(call(TRANSACTION_widevineGetVersion, request()));
            }

            @Override
            public byte[] widevinePrepare() throws RemoteException {
                return readBytes(call(TRANSACTION_widevinePrepare, request()));
            }

            @Override
            public int widevineLoad(byte[] ticket, byte[] pems) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(ticket);
                data.writeByteArray(pems);
                return readInt(call(TRANSACTION_widevineLoad, data));
            }
        }
    }
}
