/*
 * Defines the Binder contract for a remote algorithm service whose every argument and result is a
 * String. initAlgo takes a model path, doCalculation maps one string to another, getBrightness and
 * getCaculatedCurve return strings, and releaseAlgo takes nothing. Stub.asInterface hands callers
 * either the local Stub or a Proxy. Each Proxy method writes the interface token and any string
 * into a Parcel, sends a numbered transaction and reads the reply, while Stub.onTransact decodes
 * the same fields and calls the subclass.
 */
package com.xiaomi.aicr.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMIotAlgoService extends IInterface {
    /**
     * Token checked by onTransact for every call code; Proxy and Stub must use the same value.
     */
    String DESCRIPTOR = "com.xiaomi.aicr.plugin.IMIotAlgoService";

    String doCalculation(String attr) throws RemoteException;

    String getBrightness() throws RemoteException;

    String getCaculatedCurve() throws RemoteException;

    void initAlgo(String modelPath) throws RemoteException;

    void releaseAlgo() throws RemoteException;

    /**
     * No-op implementation: the void methods do nothing, the String methods return null and
     * asBinder returns null.
     */
    public static class Default implements IMIotAlgoService {
        @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
        public void initAlgo(String modelPath) throws RemoteException {
        }

        @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
        public String doCalculation(String attr) throws RemoteException {
            return null;
        }

        @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
        public void releaseAlgo() throws RemoteException {
        }

        @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
        public String getBrightness() throws RemoteException {
            return null;
        }

        @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
        public String getCaculatedCurve() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IMIotAlgoService {
        /**
         * Codes used by transact and matched in onTransact are initAlgo 1, doCalculation 2,
         * releaseAlgo 3, getBrightness 4 and getCaculatedCurve 5. The Proxy passes these as
         * literals, so a change here must be copied there.
         */
        static final int TRANSACTION_doCalculation = 2;
        static final int TRANSACTION_getBrightness = 4;
        static final int TRANSACTION_getCaculatedCurve = 5;
        static final int TRANSACTION_initAlgo = 1;
        static final int TRANSACTION_releaseAlgo = 3;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IMIotAlgoService.DESCRIPTOR);
        }

        /**
         * A null binder gives null, a same-process Stub is returned as is so calls skip parceling,
         * and any other binder is wrapped in a new Proxy.
         */
        public static IMIotAlgoService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IMIotAlgoService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMIotAlgoService)) {
                return new Proxy(iBinder);
            }
            return (IMIotAlgoService) queryLocalInterface;
        }

        /**
         * Each method sends a synchronous transaction (flags 0) and recycles both Parcels in
         * finally, after any result has been read.
         */
        private static class Proxy implements IMIotAlgoService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMIotAlgoService.DESCRIPTOR;
            }

            @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
            public void initAlgo(String modelPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMIotAlgoService.DESCRIPTOR);
                    // writeString accepts null and the serving side's readString returns null for
                    // it, so a null model path reaches initAlgo as null.
                    data.writeString(modelPath);
                    this.mRemote.transact(1, data, reply, 0);
                    // Void calls still wait for the reply and call readException, so a failure on
                    // the serving side surfaces here as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
            public String doCalculation(String attr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMIotAlgoService.DESCRIPTOR);
                    data.writeString(attr);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The reply holds the exception header followed by the string, which may be
                    // null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
            public void releaseAlgo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMIotAlgoService.DESCRIPTOR);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
            public String getBrightness() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMIotAlgoService.DESCRIPTOR);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IMIotAlgoService
            public String getCaculatedCurve() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMIotAlgoService.DESCRIPTOR);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes have their token checked; INTERFACE_TRANSACTION skips the
            // check and returns DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IMIotAlgoService.DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IMIotAlgoService.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                initAlgo(data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                String doCalculation = doCalculation(data.readString());
                reply.writeNoException();
                reply.writeString(doCalculation);
                return true;
            } else if (code == 3) {
                releaseAlgo();
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                String brightness = getBrightness();
                reply.writeNoException();
                reply.writeString(brightness);
                return true;
            } else if (code != 5) {
                return super.onTransact(code, data, reply, flags);
            } else {
                String caculatedCurve = getCaculatedCurve();
                reply.writeNoException();
                reply.writeString(caculatedCurve);
                return true;
            }
        }
    }
}
