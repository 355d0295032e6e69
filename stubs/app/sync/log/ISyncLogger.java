// Stand-in for the sync SDK's binder interface app.sync.log.ISyncLogger (also imported as
// framework.cloud.common.RemoteLogger.SyncLogBinder): the remote logger that the sync log provider
// hands to a sync adapter, written as AIDL would write it.
package app.sync.log;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface ISyncLogger extends IInterface {
    void writeLog(String tag, String msg) throws RemoteException;

    void dumpLogs(ResultReceiver resultReceiver) throws RemoteException;

    abstract class Stub extends Binder implements ISyncLogger {
        private static final String DESCRIPTOR = "app.sync.log.ISyncLogger";
        static final int TRANSACTION_writeLog = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_dumpLogs = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyncLogger asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISyncLogger ? (ISyncLogger) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_writeLog:
                    data.enforceInterface(DESCRIPTOR);
                    writeLog(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dumpLogs:
                    data.enforceInterface(DESCRIPTOR);
                    dumpLogs(data.readInt() != 0 ? ResultReceiver.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncLogger {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void writeLog(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    mRemote.transact(TRANSACTION_writeLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dumpLogs(ResultReceiver resultReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resultReceiver != null) {
                        data.writeInt(1);
                        resultReceiver.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_dumpLogs, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
