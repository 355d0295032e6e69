/*
 * Binder interface that lets one process fetch a Bitmap held by another through a single get call.
 * Stub is the serving side: a subclass implements get, and onTransact checks the call code and
 * interface token, runs get and writes the bitmap into the reply. Proxy is the calling side: it
 * writes the token, transacts, rethrows any remote exception and reads the bitmap back.
 * asInterface returns a same-process object directly and otherwise wraps the binder in a Proxy.
 * _Parcel writes a presence flag before the bitmap so that null can cross the boundary.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBitmap extends android.os.IInterface {

    String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.data.IBitmap";

    Bitmap get() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IBitmap {
        /**
         * Both sides must agree on this code; it is the first code in the user range.
         */
        static final int TRANSACTION_get = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.taiyi.sdk.transfer.data.IBitmap interface,
         * generating a proxy if needed.
         */
        public static IBitmap asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip parcelling
            // entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBitmap) {
                return ((IBitmap) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user-range codes carry an interface token, so system codes such as
            // INTERFACE_TRANSACTION are not checked.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_get: {
                    Bitmap _result = this.get();
                    // This must come before the value because Proxy.get calls readException before
                    // reading the bitmap.
                    reply.writeNoException();
                    _Parcel.writeTypedValue(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IBitmap {
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bitmap get() throws RemoteException {
                // Both parcels come from a pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_get, _data, _reply, 0);
                    _reply.readException();
                    return (Bitmap) _Parcel.readTypedValue(_reply, Bitmap.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Placeholder implementation whose methods do nothing and return null.
     */
    class Default implements IBitmap {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public Bitmap get() {
            return null;
        }
    }

    class _Parcel {
        /**
         * A null bitmap writes just 0; a present one writes 1 followed by its own data. The reader
         * below sees 0 and returns null.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel in, T value, int parcelableFlags) {
            if (value != null) {
                in.writeInt(1);
                value.writeToParcel(in, parcelableFlags);
            } else {
                in.writeInt(0);
            }
        }

        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            return in.readInt() != 0 ? c.createFromParcel(in) : null;
        }

        static void writeTypedValue(Parcel parcel, Parcelable val, int parcelableFlags) {
            writeTypedObject(parcel, val, parcelableFlags);
        }

        static Object readTypedValue(Parcel parcel, Parcelable.Creator c) {
            return readTypedObject(parcel, c);
        }
    }

}
