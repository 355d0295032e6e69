// Stand-in for the tool SDK's recorder callback (binder interface, as AIDL writes it).
package com.lorlarix.apptoolsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExternalRecorderCallback extends IInterface {
    void onPartialResult(String recorderId, String text) throws RemoteException;

    void onSentenceEnd(String recorderId, String text, int sentenceId) throws RemoteException;

    void onFinalResult(String recorderId, String text) throws RemoteException;

    void onRecordingStopped(String recorderId, String resultJson) throws RemoteException;

    void onError(String recorderId, String errorJson) throws RemoteException;

    abstract class Stub extends Binder implements IExternalRecorderCallback {
        private static final String DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IExternalRecorderCallback";
        static final int TRANSACTION_onPartialResult = 1;
        static final int TRANSACTION_onSentenceEnd = 2;
        static final int TRANSACTION_onFinalResult = 3;
        static final int TRANSACTION_onRecordingStopped = 4;
        static final int TRANSACTION_onError = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExternalRecorderCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IExternalRecorderCallback) {
                return (IExternalRecorderCallback) local;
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
                    String recorderId = data.readString();
                    String text = data.readString();
                    onPartialResult(recorderId, text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSentenceEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    String recorderId = data.readString();
                    String text = data.readString();
                    int sentenceId = data.readInt();
                    onSentenceEnd(recorderId, text, sentenceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinalResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String recorderId = data.readString();
                    String text = data.readString();
                    onFinalResult(recorderId, text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecordingStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    String recorderId = data.readString();
                    String resultJson = data.readString();
                    onRecordingStopped(recorderId, resultJson);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String recorderId = data.readString();
                    String errorJson = data.readString();
                    onError(recorderId, errorJson);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IExternalRecorderCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPartialResult(String recorderId, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(recorderId);
                    data.writeString(text);
                    remote.transact(TRANSACTION_onPartialResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSentenceEnd(String recorderId, String text, int sentenceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(recorderId);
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
            public void onFinalResult(String recorderId, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(recorderId);
                    data.writeString(text);
                    remote.transact(TRANSACTION_onFinalResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecordingStopped(String recorderId, String resultJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(recorderId);
                    data.writeString(resultJson);
                    remote.transact(TRANSACTION_onRecordingStopped, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String recorderId, String errorJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(recorderId);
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
