/*
 * Defines a five-call Binder contract and the two halves that carry it between processes. Callers
 * get an IMiCertKeyService from Stub.asInterface. It returns the local object when the binder
 * lives in the same process, and otherwise wraps the binder in CertKeyServiceProxy. The proxy
 * packs each call into a Parcel headed by DESCRIPTOR and sends it under a fixed transaction code.
 * The service side's onTransact checks that token, reads the arguments in the same order, calls
 * the concrete method and writes the result back. A process-wide fallback, set at most once
 * through setDefaultImpl, is shared by every proxy and answers a call whenever transact reports
 * false.
 */
package vendor.xiaomi.hardware.micrtk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * MiCertKeyService Interface
 */
public interface IMiCertKeyService extends IInterface {

    /**
     * Default implementation for IMiCertKeyservice.
     */
    class Default implements IMiCertKeyService {
        /**
         * Every method of Default answers at once without any IPC, returning null, 0 or nothing. A
         * null from here cannot be told apart from a null sent by a real service.
         */
        @Override
        public String get_cert_validity_timestamp() throws RemoteException {
            return null;
        }

        @Override
        public int micrt_key_get_version() throws RemoteException {
            return 0;
        }

        @Override
        public int micrt_key_load(java.lang.String key_name, java.lang.String key_path)
                throws RemoteException {
            return 0;
        }

        @Override
        public String micrt_key_prepare() throws RemoteException {
            return null;
        }

        @Override
        public void shutdown() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // With a null binder, this object has nothing that could be handed to another process.
            return null;
        }
    }

    /**
     * Declaration order here has no effect on the wire. Each call is identified only by its
     * TRANSACTION_ constant in Stub, which the proxy and onTransact must agree on.
     */
    void shutdown() throws android.os.RemoteException;

    int micrt_key_get_version() throws android.os.RemoteException;

    String get_cert_validity_timestamp() throws android.os.RemoteException;

    String micrt_key_prepare() throws android.os.RemoteException;

    /**
     * Returns an int status from the service side. The two strings travel in the order key_name,
     * then key_path.
     */
    int micrt_key_load(java.lang.String key_name, java.lang.String key_path) throws
            android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMiCertKeyService {
        /**
         * This token heads every request and is checked by enforceInterface. It is also the key
         * queryLocalInterface looks up, so both ends must use the identical string.
         */
        private static final String DESCRIPTOR
                = "vendor.xiaomi.hardware.micrtk.IMiCertKeyService";
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface in the same
            // process find it through queryLocalInterface and skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an vendor.xiaomi.hardware.micrtk.IMiCertKeyService interface,
         * generating a proxy if needed.
         */
        public static IMiCertKeyService asInterface(android.os.IBinder obj) {
            // A null binder yields a null service rather than a proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test rejects a local object registered under the same descriptor but
            // of another type; that case falls through to the proxy.
            if (((iin != null) && (iin instanceof IMiCertKeyService))) {
                return ((IMiCertKeyService) iin);
            }
            // Any other binder is wrapped without contacting it. A dead binder therefore only
            // fails at the first method call, as a RemoteException from transact.
            return new CertKeyServiceProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags)
                throws android.os.RemoteException {
            // Each handled code returns true after writing its reply. An unknown code goes to
            // Binder.onTransact.
            switch (code) {
                // This is the framework's descriptor query; it carries no interface token, so none
                // is checked.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_micrt_key_get_version: {
                    // enforceInterface throws SecurityException when the request's token is not
                    // DESCRIPTOR, and it does so before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.micrt_key_get_version();
                    // writeNoException must come before the result because the proxy calls
                    // readException first and only then reads the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_get_cert_validity_timestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.get_cert_validity_timestamp();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_micrt_key_prepare: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.micrt_key_prepare();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Arguments are read in the order the proxy wrote them, key_name first and then
                // key_path. Swapping the two reads would silently swap the values.
                case TRANSACTION_micrt_key_load: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _result = this.micrt_key_load(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // There is no return value, so the reply holds only the no-exception marker, which
                // the proxy's readException consumes.
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; for example, micrt_key_load is
         * FIRST_CALL_TRANSACTION + 3. Renumbering one side without the other would route calls to
         * the wrong method.
         */
        static final int TRANSACTION_micrt_key_get_version = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_get_cert_validity_timestamp
                = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_micrt_key_prepare = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_micrt_key_load = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Generic setter for the default implementation of IMiCertKeyService,
         * used when a remote transaction fails. It may only be set once.
         */
        public static boolean setDefaultImpl(IMiCertKeyService impl) {
            // This check runs before the null test, so a second call throws even when impl is
            // null. A first call with null returns false and leaves the slot empty.
            if (CertKeyServiceProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                // The fallback is stored on the proxy class, so every proxy in the process shares
                // it.
                CertKeyServiceProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMiCertKeyService getDefaultImpl() {
            return CertKeyServiceProxy.defaultImpl;
        }
        /**
         * Client-side implementation that turns each method into one Parcel round trip over the
         * remote binder.
         */
        private static class CertKeyServiceProxy implements IMiCertKeyService {
            CertKeyServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            private android.os.IBinder remote;

            /**
             * Static, so one fallback serves all proxies; only setDefaultImpl writes it.
             */
            private static IMiCertKeyService defaultImpl;

            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String get_cert_validity_timestamp() throws android.os.RemoteException {
                // Both parcels come from the Parcel pool. The finally block returns them on every
                // path, including the early fallback return and an exception from readException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a two-way call, so transact waits for the reply before
                    // returning its status.
                    boolean _status
                            = this.remote.transact(Stub.TRANSACTION_get_cert_validity_timestamp,
                            _data, _reply, 0);
                    // The fallback is used only when transact returns false and a default is set.
                    // A RemoteException thrown by transact bypasses this check and propagates to
                    // the caller.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().get_cert_validity_timestamp();
                    }
                    // readException rethrows an exception the service side wrote in place of
                    // writeNoException. Otherwise it consumes the marker, so the string read next
                    // lines up.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int micrt_key_get_version() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.remote.transact(Stub.TRANSACTION_micrt_key_get_version,
                            _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().micrt_key_get_version();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int micrt_key_load(java.lang.String key_name, java.lang.String key_path)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The strings are written after the token in the order key_name, key_path,
                    // matching the reads in onTransact.
                    _data.writeString(key_name);
                    _data.writeString(key_path);
                    boolean _status = this.remote.transact(Stub.TRANSACTION_micrt_key_load,
                            _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the caller's original arguments, not the parcel.
                        return getDefaultImpl().micrt_key_load(key_name, key_path);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String micrt_key_prepare() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.remote.transact(Stub.TRANSACTION_micrt_key_prepare,
                            _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().micrt_key_prepare();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void shutdown() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.remote.transact(Stub.TRANSACTION_shutdown, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // For a void call the fallback path just delegates and returns; the normal
                        // path reads only the exception marker.
                        getDefaultImpl().shutdown();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
