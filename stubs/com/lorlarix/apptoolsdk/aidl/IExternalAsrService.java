// Stand-in for the assistant's speech-recognition service interface (binder interface, as AIDL
// writes it); the service is the host's.
package com.lorlarix.apptoolsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExternalAsrService extends IInterface {
    String startAsr(AsrAudioConfig config, IAsrCallback callback) throws RemoteException;

    void feedAudio(String asrId, byte[] pcm) throws RemoteException;

    void stopAsr(String asrId) throws RemoteException;

    void cancelAsr(String asrId) throws RemoteException;

    abstract class Stub extends Binder implements IExternalAsrService {
        private static final String DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IExternalAsrService";
        static final int TRANSACTION_startAsr = 1;
        static final int TRANSACTION_feedAudio = 2;
        static final int TRANSACTION_stopAsr = 3;
        static final int TRANSACTION_cancelAsr = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExternalAsrService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IExternalAsrService) {
                return (IExternalAsrService) local;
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
                case TRANSACTION_startAsr: {
                    data.enforceInterface(DESCRIPTOR);
                    AsrAudioConfig config = data.readInt() != 0 ? AsrAudioConfig.CREATOR.createFromParcel(data) : null;
                    IAsrCallback callback = IAsrCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = startAsr(config, callback);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_feedAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    byte[] pcm = data.createByteArray();
                    feedAudio(asrId, pcm);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAsr: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    stopAsr(asrId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAsr: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    cancelAsr(asrId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IExternalAsrService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String startAsr(AsrAudioConfig config, IAsrCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startAsr, data, reply, 0);
                    reply.readException();
                    String _result = reply.readString();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void feedAudio(String asrId, byte[] pcm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    data.writeByteArray(pcm);
                    remote.transact(TRANSACTION_feedAudio, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopAsr(String asrId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    remote.transact(TRANSACTION_stopAsr, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAsr(String asrId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    remote.transact(TRANSACTION_cancelAsr, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
