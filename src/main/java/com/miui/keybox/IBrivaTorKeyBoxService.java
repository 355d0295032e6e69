/*
 * Carries six key box service calls across Binder. A client gets an IBrivaTorKeyBoxService from an
 * IBinder through Stub.asInterface, which hands back the local object when it lives in this
 * process and a proxy otherwise. The proxy writes the interface token and the arguments into a
 * Parcel and transacts with a per-method code. On the service side, Stub.onTransact reads the
 * values back in the same order and dispatches to the implementation. Five calls are one-way and
 * take an IKeyBoxCallFinishedListener through which results come back later, while
 * querySyncSwitchStatus blocks and returns its String directly.
 */
package com.miui.keybox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//BrivaTorKeyBoxService接口
public interface IBrivaTorKeyBoxService extends IInterface {
    /**
     * Written first in every request parcel and checked by enforceInterface in onTransact, so a
     * parcel built for another interface is rejected before any argument is read; it is also the
     * answer to INTERFACE_TRANSACTION.
     */
    static final String DESCRIPTOR = "com.miui.keybox.IBrivaTorKeyBoxService";

    /**
     * One-way call: it returns once the request is handed to Binder, and any outcome reaches the
     * caller only through listener.
     */
    void isSupported(String extra, IKeyBoxCallFinishedListener listener)
            throws RemoteException;

    void getMaxAppKeyVersion(String alias, String userId, String appName, IKeyBoxCallFinishedListener listener)
            throws RemoteException;

    void importAppKeyToTA(String alias, long version, IKeyBoxCallFinishedListener listener)
            throws RemoteException;

    void importVelvaTorMKToTA(String alias, IKeyBoxCallFinishedListener listener)
            throws RemoteException;

    void getMaxVelvaTorMKVersion(String contentKey, IKeyBoxCallFinishedListener listener)
            throws RemoteException;

    /**
     * The only blocking call in this interface: the caller waits for the service's reply, and an
     * exception recorded in that reply is rethrown here.
     */
    String querySyncSwitchStatus(String alias, String extra)
            throws RemoteException;

    static abstract class Stub extends Binder implements IBrivaTorKeyBoxService {
        /**
         * The six codes are offsets 0 to 5 from FIRST_CALL_TRANSACTION, and proxy and onTransact
         * must use the same numbering; renumbering or inserting a method in the middle makes older
         * callers reach the wrong method.
         */
        static final int TRANSACTION_isSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getMaxAppKeyVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_importAppKeyToTA = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_importVelvaTorMKToTA = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getMaxVelvaTorMKVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_querySyncSwitchStatus = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it and
            // asInterface can return it directly to in-process callers without a proxy.
            attachInterface(this, IBrivaTorKeyBoxService.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the binder's own local object when it is already an
         * IBrivaTorKeyBoxService, and otherwise a new proxy that forwards every call through
         * transact.
         */
        public static IBrivaTorKeyBoxService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IBrivaTorKeyBoxService)) {
                return (IBrivaTorKeyBoxService) iin;
            }

            return new BrivaTorKeyBoxServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side forwarder whose only state is the remote binder; each call builds a fresh
         * Parcel, and no result is cached.
         */
        private static class BrivaTorKeyBoxServiceProxy implements IBrivaTorKeyBoxService {
            private IBinder remote;

            BrivaTorKeyBoxServiceProxy(IBinder remoteVal) {
                remote = remoteVal;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void isSupported(String extra, IKeyBoxCallFinishedListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(extra);
                    data.writeStrongInterface(listener);
                    // FLAG_ONEWAY with a null reply parcel means no result and no service-side
                    // exception comes back here, though transact can still throw RemoteException,
                    // for example when the remote process has died.
                    remote.transact(TRANSACTION_isSupported, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled Parcel even when transact throws.
                    data.recycle();
                }
            }

            public void getMaxAppKeyVersion(String alias, String userId, String appName, IKeyBoxCallFinishedListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    data.writeString(userId);
                    data.writeString(appName);
                    data.writeStrongInterface(listener);
                    // The three strings go ahead of the listener in a fixed order that onTransact
                    // reads back positionally, so swapping userId and appName here would silently
                    // swap them on the service side.
                    remote.transact(TRANSACTION_getMaxAppKeyVersion, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void importAppKeyToTA(String alias, long version, IKeyBoxCallFinishedListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    // The version travels as a 64-bit value and must be read back with readLong;
                    // reading it with readInt would shift every later field.
                    data.writeLong(version);
                    data.writeStrongInterface(listener);
                    remote.transact(TRANSACTION_importAppKeyToTA, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void importVelvaTorMKToTA(String alias, IKeyBoxCallFinishedListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(alias);
                    data.writeStrongInterface(listener);
                    remote.transact(TRANSACTION_importVelvaTorMKToTA, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void getMaxVelvaTorMKVersion(String contentKey, IKeyBoxCallFinishedListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(contentKey);
                    data.writeStrongInterface(listener);
                    remote.transact(TRANSACTION_getMaxVelvaTorMKVersion, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Parameter names differ from the interface declaration, but only position counts: the
             * first string becomes the service's first argument and the second becomes its second.
             */
            public String querySyncSwitchStatus(String appSyncRequest, String namespace) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appSyncRequest);
                    data.writeString(namespace);
                    // Flags 0 make this a blocking transaction that fills reply before returning.
                    remote.transact(TRANSACTION_querySyncSwitchStatus, data, reply, 0);
                    // readException must run before readString because the service writes its
                    // exception header ahead of the result string.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * Runs in the service process for each incoming transaction. The token check covers only
         * codes in the call range, so INTERFACE_TRANSACTION, which lies outside that range, is
         * answered with DESCRIPTOR alone.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws when the token does not match DESCRIPTOR, so a
                // mismatched request never reaches the switch.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_isSupported: {
                    final String arg_extra = data.readString();
                    // A null listener sent by the client arrives as null, because asInterface
                    // returns null for a null binder, and it is passed on to the implementation
                    // unchecked.
                    final IKeyBoxCallFinishedListener arg_listener = IKeyBoxCallFinishedListener.Stub.asInterface(data.readStrongBinder());
                    this.isSupported(arg_extra, arg_listener);
                    // Nothing is written to reply for the one-way codes, since their callers
                    // supply no reply parcel.
                    return true;
                }
                case TRANSACTION_getMaxAppKeyVersion: {
                    final String arg_alias = data.readString();
                    final String arg_userId = data.readString();
                    final String arg_appName = data.readString();
                    final IKeyBoxCallFinishedListener arg_listener = IKeyBoxCallFinishedListener.Stub.asInterface(data.readStrongBinder());
                    this.getMaxAppKeyVersion(arg_alias, arg_userId, arg_appName, arg_listener);
                    return true;
                }
                case TRANSACTION_importAppKeyToTA: {
                    final String arg_alias = data.readString();
                    final long arg_version = data.readLong();
                    final IKeyBoxCallFinishedListener arg_listener = IKeyBoxCallFinishedListener.Stub.asInterface(data.readStrongBinder());
                    this.importAppKeyToTA(arg_alias, arg_version, arg_listener);
                    return true;
                }
                case TRANSACTION_importVelvaTorMKToTA: {
                    final String arg_alias = data.readString();
                    final IKeyBoxCallFinishedListener arg_listener = IKeyBoxCallFinishedListener.Stub.asInterface(data.readStrongBinder());
                    this.importVelvaTorMKToTA(arg_alias, arg_listener);
                    return true;
                }
                case TRANSACTION_getMaxVelvaTorMKVersion: {
                    final String arg_contentKey = data.readString();
                    final IKeyBoxCallFinishedListener arg_listener = IKeyBoxCallFinishedListener.Stub.asInterface(data.readStrongBinder());
                    this.getMaxVelvaTorMKVersion(arg_contentKey, arg_listener);
                    return true;
                }
                case TRANSACTION_querySyncSwitchStatus: {
                    final String arg_appSyncRequest = data.readString();
                    final String arg_namespace = data.readString();
                    final String result = this.querySyncSwitchStatus(arg_appSyncRequest, arg_namespace);
                    // The no-exception header goes in before the result so that the proxy's
                    // readException and then readString see them in order; a null result travels
                    // as null.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which handles the framework's
            // built-in transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * No-op implementation: the void calls do nothing, querySyncSwitchStatus returns null, and
     * asBinder returns null, so an instance cannot be passed across Binder.
     */
    static class Default implements IBrivaTorKeyBoxService {
        
    public void isSupported(String extra, IKeyBoxCallFinishedListener listener) throws RemoteException {
    }

    
    public void getMaxAppKeyVersion(String alias, String userId, String appName, IKeyBoxCallFinishedListener listener)
            throws RemoteException {
    }

    
    public void importAppKeyToTA(String alias, long version, IKeyBoxCallFinishedListener listener)
            throws RemoteException {
    }

    
    public void importVelvaTorMKToTA(String alias, IKeyBoxCallFinishedListener listener)
            throws RemoteException {
    }

    
    public void getMaxVelvaTorMKVersion(String contentKey, IKeyBoxCallFinishedListener listener)
            throws RemoteException {
    }

    public String querySyncSwitchStatus(String alias, String extra)
            throws RemoteException {
      return null;
    }

    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
