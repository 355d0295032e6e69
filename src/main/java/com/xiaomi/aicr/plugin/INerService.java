/*
 * Defines the Binder contract for a remote text service with two calls that each take one String:
 * extract returns a list of Entity objects and cut returns a list of strings. Stub.asInterface
 * yields the local Stub or a Proxy. The Proxy writes the interface token and the string, sends
 * transaction 1 or 2, and rebuilds the list from the reply, while Stub.onTransact reads the
 * string, calls the subclass and writes the list back.
 */
package com.xiaomi.aicr.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.aicr.nlp.Entity;

import java.util.List;

public interface INerService extends IInterface {
    /**
     * Token written by every Proxy call and checked in onTransact.
     */
    String DESCRIPTOR = "com.xiaomi.aicr.plugin.INerService";

    List<String> cut(String model) throws RemoteException;

    List<Entity> extract(String model) throws RemoteException;

    /**
     * No-op implementation: both calls and asBinder return null.
     */
    public static class Default implements INerService {
        @Override // com.xiaomi.aicr.plugin.INerService
        public List<String> cut(String model) throws RemoteException {
            return null;
        }

        @Override // com.xiaomi.aicr.plugin.INerService
        public List<Entity> extract(String model) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements INerService {
        /**
         * extract is 1 and cut is 2; the Proxy methods and onTransact use these same numbers as
         * literals.
         */
        static final int TRANSACTION_cut = 2;
        static final int TRANSACTION_extract = 1;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, INerService.DESCRIPTOR);
        }

        /**
         * Null gives null, a same-process Stub is used directly, and any other binder is wrapped
         * in a Proxy.
         */
        public static INerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(INerService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof INerService)) {
                return new Proxy(iBinder);
            }
            return (INerService) queryLocalInterface;
        }

        private static class Proxy implements INerService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return INerService.DESCRIPTOR;
            }

            @Override // com.xiaomi.aicr.plugin.INerService
            public List<Entity> extract(String model) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(INerService.DESCRIPTOR);
                    data.writeString(model);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList rebuilds each element with Entity.CREATOR and returns
                    // null when the serving side wrote a null list, so callers must handle null.
                    return reply.createTypedArrayList(Entity.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.INerService
            public List<String> cut(String model) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(INerService.DESCRIPTOR);
                    data.writeString(model);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Reads the list that onTransact wrote with writeStringList; a null list comes
                    // back as null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Token checked only for ordinary call codes; INTERFACE_TRANSACTION just returns
            // DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(INerService.DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(INerService.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                List<Entity> extract = extract(data.readString());
                reply.writeNoException();
                // writeTypedList writes the element count and then each Entity through its
                // writeToParcel, the layout the Proxy's createTypedArrayList expects.
                reply.writeTypedList(extract);
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                List<String> cut = cut(data.readString());
                reply.writeNoException();
                reply.writeStringList(cut);
                return true;
            }
        }
    }

    /**
     * Presence-flag codec: writes 1 plus the object, or 0 for null, and reads the object only when
     * the flag is nonzero.
     */
    static class _Parcel {
        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            if (in.readInt() != 0) {
                return c.createFromParcel(in);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel out, T val, int parcelableFlags) {
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, parcelableFlags);
                return;
            }
            out.writeInt(0);
        }
    }
}
