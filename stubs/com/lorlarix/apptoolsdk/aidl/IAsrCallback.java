// Stand-in for the tool SDK's speech-recognition callback (binder interface, as AIDL writes it).
package com.lorlarix.apptoolsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsrCallback extends IInterface {
    void onPartialResult(String asrId, String text) throws RemoteException;

    void onSentenceEnd(String asrId, String text, int sentenceId) throws RemoteException;

    void onFinalResult(String asrId, String text) throws RemoteException;

    void onError(String asrId, String errorJson) throws RemoteException;

    abstract class Stub extends Binder implements IAsrCallback {
        private static final String DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IAsrCallback";
        static final int TRANSACTION_onPartialResult = 1;
        static final int TRANSACTION_onSentenceEnd = 2;
        static final int TRANSACTION_onFinalResult = 3;
        static final int TRANSACTION_onError = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAsrCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAsrCallback) {
                return (IAsrCallback) local;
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
                case TRANSACTION_onPartialResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    String text = data.readString();
                    onPartialResult(asrId, text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSentenceEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    String text = data.readString();
                    int sentenceId = data.readInt();
                    onSentenceEnd(asrId, text, sentenceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinalResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    String text = data.readString();
                    onFinalResult(asrId, text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String asrId = data.readString();
                    String errorJson = data.readString();
                    onError(asrId, errorJson);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsrCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPartialResult(String asrId, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    data.writeString(text);
                    remote.transact(TRANSACTION_onPartialResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSentenceEnd(String asrId, String text, int sentenceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    data.writeString(text);
                    data.writeInt(sentenceId);
                    remote.transact(TRANSACTION_onSentenceEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinalResult(String asrId, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    data.writeString(text);
                    remote.transact(TRANSACTION_onFinalResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String asrId, String errorJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asrId);
                    data.writeString(errorJson);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
