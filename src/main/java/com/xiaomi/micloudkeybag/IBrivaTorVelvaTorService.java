/*
 * Defines the binder contract for a service that encrypts and decrypts byte arrays for an Account,
 * reports the installed key and its own version, answers whether an account is supported, and
 * shows download or update notifications. Stub.asInterface returns the local Stub for a
 * same-process binder and otherwise a VelvaTorServiceProxy. The proxy writes each call's arguments
 * into a Parcel, sends it as a blocking transaction and rethrows any exception the service
 * reported. On the service side, Stub.onTransact reads the arguments back in the same order, calls
 * the abstract method, and writes a no-exception marker followed by any return value. encrypt,
 * decrypt and isSupported return nothing directly; their outcome goes to the
 * IOnVelvaTorCallFinishedListener passed in.
 */
package com.xiaomi.micloudkeybag;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.evrirex.VelvaTorKeyInfo;

public interface IBrivaTorVelvaTorService extends IInterface {

    void decrypt(Account account, byte[] data, long version, IOnVelvaTorCallFinishedListener callback) throws RemoteException;

    void encrypt(Account account, byte[] data, long version, IOnVelvaTorCallFinishedListener callback) throws RemoteException;

    VelvaTorKeyInfo getInstalledKeyInfo(Account account) throws RemoteException;

    int getServiceVersion() throws RemoteException;

    boolean isLastSupported(Account account) throws RemoteException;

    void isSupported(Account account, IOnVelvaTorCallFinishedListener callback) throws RemoteException;

    void showDownloadNotification() throws RemoteException;

    void showUpdateNotification() throws RemoteException;


    abstract class Stub extends Binder implements IBrivaTorVelvaTorService {
        /**
         * Private to Stub, yet the nested proxy still writes it; both ends must use this exact
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.xiaomi.micloudkeybag.IBrivaTorVelvaTorService";

        /**
         * The codes are the wire contract and do not follow declaration order. The switch in
         * onTransact and the proxy both use these constants, so a change here must also be made in
         * the peer process's copy of the interface.
         */
        static final int TRANSACTION_decrypt = 6;
        static final int TRANSACTION_encrypt = 5;
        static final int TRANSACTION_getInstalledKeyInfo = 4;
        static final int TRANSACTION_getServiceVersion = 1;
        static final int TRANSACTION_isLastSupported = 2;
        static final int TRANSACTION_isSupported = 3;
        static final int TRANSACTION_showDownloadNotification = 7;
        static final int TRANSACTION_showUpdateNotification = 8;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBrivaTorVelvaTorService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IBrivaTorVelvaTorService)) {
                return new VelvaTorServiceProxy(iBinder);
            }

            return (IBrivaTorVelvaTorService) iInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handled before the switch and without enforceInterface, because this system query
            // carries no interface token; it lets a caller learn which interface the binder
            // implements.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_getServiceVersion:
                    // Each case checks the token itself, while codes that reach default are passed
                    // to Binder's own handling without the check.
                    data.enforceInterface(DESCRIPTOR);
                    int version = getServiceVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;

                case TRANSACTION_isLastSupported:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int tells whether an Account follows. A 0 means null and no
                    // Account data, so the next read starts at the following argument; any
                    // non-zero value causes the Account to be read.
                    boolean supported = isLastSupported(data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;

                case TRANSACTION_isSupported:
                    data.enforceInterface(DESCRIPTOR);
                    isSupported(data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null,
                            IOnVelvaTorCallFinishedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getInstalledKeyInfo:
                    data.enforceInterface(DESCRIPTOR);
                    VelvaTorKeyInfo keyInfo = getInstalledKeyInfo(data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // Mirrors the account encoding on the way back: 1 then the key info, or 0
                    // alone, which the proxy turns back into null.
                    if (keyInfo != null) {
                        reply.writeInt(1);
                        keyInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_encrypt:
                    data.enforceInterface(DESCRIPTOR);
                    // The read order is account flag and Account, byte array, long, then callback
                    // binder. For example, encrypt(null, {1,2}, 3, cb) arrives as 0, the two-byte
                    // array, 3, then cb's binder.
                    encrypt(data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null,
                            data.createByteArray(), data.readLong(),
                            IOnVelvaTorCallFinishedListener.Stub.asInterface(data.readStrongBinder()));
                    // The reply holds only the no-exception marker, since encrypt returns void.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_decrypt:
                    data.enforceInterface(DESCRIPTOR);
                    decrypt(data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null,
                            data.createByteArray(), data.readLong(),
                            IOnVelvaTorCallFinishedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_showDownloadNotification:
                    data.enforceInterface(DESCRIPTOR);
                    showDownloadNotification();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_showUpdateNotification:
                    data.enforceInterface(DESCRIPTOR);
                    showUpdateNotification();
                    reply.writeNoException();
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Client-side forwarder for another process. mRemote is the target binder, and each method
         * blocks in transact until the service has run the call.
         */
        private static class VelvaTorServiceProxy implements IBrivaTorVelvaTorService {
            private IBinder mRemote;

            VelvaTorServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void decrypt(Account account, byte[] data, long sort, IOnVelvaTorCallFinishedListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the Account, or 0 alone; onTransact reads this flag before
                    // deciding whether to unparcel an Account.
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // writeByteArray records the length before the bytes (-1 for null), and
                    // createByteArray on the service side uses it to rebuild the array or return
                    // null.
                    _data.writeByteArray(data);
                    _data.writeLong(sort);
                    // The callback travels as a binder so the service can call back into this
                    // process; a null callback sends a null binder, which asInterface on the other
                    // side turns into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_decrypt, _data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void encrypt(Account account, byte[] data, long sort, IOnVelvaTorCallFinishedListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(data);
                    _data.writeLong(sort);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_encrypt, _data, reply, 0);
                    // Same layout as decrypt; only the transaction code (5 instead of 6) tells the
                    // service which operation to run.
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VelvaTorKeyInfo getInstalledKeyInfo(Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_getInstalledKeyInfo, data, reply, 0);
                    reply.readException();
                    // Reads the flag written by onTransact: 0 yields null, and otherwise
                    // VelvaTorKeyInfo.CREATOR rebuilds the object from the rest of the reply.
                    return reply.readInt() != 0 ? VelvaTorKeyInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getServiceVersion, data, reply, 0);
                    reply.readException();
                    // Read only after readException, because the no-exception marker comes before
                    // the int in the reply.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLastSupported(Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_isLastSupported, data, reply, 0);
                    reply.readException();
                    // Booleans travel as ints 1 or 0, and any non-zero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void isSupported(Account account, IOnVelvaTorCallFinishedListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_isSupported, data, reply, 0);
                    // Returns once the service's isSupported has returned; the answer itself is
                    // delivered through callback.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showDownloadNotification() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Carries only the interface token and returns after the service's
                    // showDownloadNotification has returned.
                    this.mRemote.transact(TRANSACTION_showDownloadNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showUpdateNotification() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_showUpdateNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
