/*
 * Defines the one-way callback through which an ability sends a response to a caller in another
 * process. The caller extends Stub and passes it as a binder, and the other side wraps that binder
 * with asInterface and calls onResponse. A Proxy sends the response as one one-way transaction,
 * which Stub.onTransact decodes and hands to the caller's onResponse. _Parcel encodes the possibly
 * null response with a presence flag.
 */
package com.xiaomi.taiyi.sdk.transfer.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

public interface IAICallback extends IInterface {
    public static final String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAICallback";

    void onResponse(AIResponse response) throws RemoteException;

    public static class Default implements IAICallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.taiyi.sdk.transfer.core.IAICallback
        public void onResponse(AIResponse response) {
        }
    }

    public static abstract class Stub extends Binder implements IAICallback {
        /**
         * Code 1 is the only call. onTransact compares against the literal 1, so the two values
         * must stay equal.
         */
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            attachInterface(this, IAICallback.DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the Stub itself is returned, so onResponse
         * becomes a direct method call on the calling thread instead of a transaction.
         */
        public static IAICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IAICallback.DESCRIPTOR);
            if (iin == null || !(iin instanceof IAICallback)) {
                return new Proxy(obj);
            }
            return (IAICallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check runs before the code is examined, so a code-1 call that carries
            // another descriptor is rejected before onResponse runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IAICallback.DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IAICallback.DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // No reply is written because the Proxy sends this call one-way. A response sent
                // as null arrives here as null.
                onResponse((AIResponse) _Parcel.readTypedValue(data, AIResponse.CREATOR));
                return true;
            }
        }

        public static class Proxy implements IAICallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAICallback.DESCRIPTOR;
            }

            @Override // com.xiaomi.taiyi.sdk.transfer.core.IAICallback
            public void onResponse(AIResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAICallback.DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, response, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the sender does not wait for the
                    // receiver's onResponse to finish, and no exception from it comes back.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public static class _Parcel {
        static Object readTypedValue(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        static void writeTypedValue(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
