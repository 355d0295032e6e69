/*
 * Defines a ten-call Binder contract together with Stub, its local dispatcher, and
 * VelvaTorServiceProxy, which Stub.asInterface returns for a binder from another process. It also
 * holds ParcelableHelper, which frames optional Parcelable arguments with a presence flag, and
 * Default, whose methods answer without IPC. A call starts in the proxy, which writes DESCRIPTOR
 * and then the arguments in declaration order and calls transact with a fixed code. onTransact
 * checks the token for call codes, reads the arguments back in the same order, runs the concrete
 * method and writes a no-exception marker before the result. The proxy has no fallback
 * implementation and reads the reply directly after transact.
 */
package vendor.xiaomi.hardware.mikeybag;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMiVelvaTorService extends IInterface {
    /**
     * This token heads every request and is the key queryLocalInterface looks up, so both ends
     * must use the identical string.
     */
    public static final String DESCRIPTOR = "vendor.xiaomi.hardware.mikeybag.IMiVelvaTorService";

    /**
     * Eleven positional arguments. Their wire order, int, long, int, long, byte[], byte[], int,
     * int, String, byte[], byte[], is set by the proxy's writes and must match the reads in
     * onTransact.
     */
    abstract public String getClientTicketFromVelvatorTA(int param,
            long param2, int param3, long param4, byte[] param5,
            byte[] param6, int param7, int param8, String param9, byte[] param10,
            byte[] param11) throws android.os.RemoteException;

    /**
     * The MasterKeyData may be null; ParcelableHelper frames it with a leading presence int.
     */
    abstract public void importVelvatorTAMasterKey(String param,
            vendor.xiaomi.hardware.mikeybag.MasterKeyData param2, long param3) throws android.os.RemoteException;

    abstract public long getMasterKeyVersion(String param) throws android.os.RemoteException;

    /**
     * The boolean result travels as an int, 1 for true and 0 for false.
     */
    abstract public boolean clearVelvaTorTAMastetKey(String param) throws android.os.RemoteException;

    /**
     * encrypt and decrypt share one wire layout, two strings in and one string out, and differ
     * only in transaction code.
     */
    abstract public String encrypt(String param, String param2) throws android.os.RemoteException;

    abstract public String decrypt(String param, String param2) throws android.os.RemoteException;

    abstract public String getVelvaTorTAPublicKey(String param) throws android.os.RemoteException;

    abstract public String getTaVersion(String param) throws android.os.RemoteException;

    abstract public void shutdown() throws android.os.RemoteException;

    /**
     * Raw bytes go in and out. A null array survives the trip as null because writeByteArray and
     * createByteArray encode absence separately from an empty array.
     */
    abstract public byte[] execute(byte[] param, int param2) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IMiVelvaTorService {
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 9 in declaration order, so execute is +
         * 9. Both sides identify calls by these values alone, so inserting a constant in the
         * middle would shift every later call.
         */
        static final int TRANSACTION_getClientTicketFromVelvatorTA = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_importVelvatorTAMasterKey = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getMasterKeyVersion = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_clearVelvaTorTAMastetKey = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_encrypt = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_decrypt = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_getVelvaTorTAPublicKey = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_getTaVersion = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_execute = (IBinder.FIRST_CALL_TRANSACTION + 9);

        /**
         * Attaching under DESCRIPTOR lets asInterface in the same process return this object
         * directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process object registered under DESCRIPTOR is returned
         * as is. Anything else is wrapped in a new proxy without contacting the remote side.
         */
        public static IMiVelvaTorService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMiVelvaTorService))) {
                return ((IMiVelvaTorService) iin);
            }
            return new VelvaTorServiceProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            // The interface token is checked once here for every call transaction
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws SecurityException on a token mismatch, so no case below
                // runs on a foreign request. INTERFACE_TRANSACTION lies outside this range and is
                // answered without the check.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query without reading any data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getClientTicketFromVelvatorTA: {
                    // These reads must mirror the proxy's write order exactly; only position
                    // matters, not the local names. For example, the fifth value read is the first
                    // byte array, which is param5 on the proxy side.
                    int param51;
                    param51 = data.readInt();

                    long param36;
                    param36 = data.readLong();

                    int param37;
                    param37 = data.readInt();

                    long param35;
                    param35 = data.readLong();
                    byte[] param1101;
                    // createByteArray yields null when the proxy wrote a null array, so the
                    // service method may receive null for any of the four arrays.
                    param1101 = data.createByteArray();

                    byte[] param930;
                    param930 = data.createByteArray();

                    int param39;
                    param39 = data.readInt();

                    int param49;
                    param49 = data.readInt();

                    String param26;
                    param26 = data.readString();
                    byte[] param552;
                    param552 = data.createByteArray();

                    byte[] param173;
                    param173 = data.createByteArray();
                    String res = this.getClientTicketFromVelvatorTA(param51, param36, param37, param35,
                            param1101, param930, param39, param49, param26, param552, param173);
                    reply.writeNoException();
                    // The string result follows the no-exception marker; a null result is written
                    // and read back as null.
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_importVelvatorTAMasterKey: {
                    String param11;
                    param11 = data.readString();

                    vendor.xiaomi.hardware.mikeybag.MasterKeyData param21;
                    // The presence int is read first: 0 gives null, and any other value lets
                    // MasterKeyData.CREATOR read the body written by the proxy's writeParcelable.
                    param21 = (vendor.xiaomi.hardware.mikeybag.MasterKeyData) ParcelableHelper.readParcelable(data,
                            vendor.xiaomi.hardware.mikeybag.MasterKeyData.CREATOR);

                    long param9;
                    // The long comes after the parcelable body. The body read must therefore
                    // consume exactly what writeToParcel wrote, or this value would be read from
                    // the wrong position.
                    param9 = data.readLong();
                    // This is a void call, so only the no-exception marker goes back.
                    this.importVelvatorTAMasterKey(param11, param21, param9);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMasterKeyVersion: {
                    String param04;
                    param04 = data.readString();
                    long res = this.getMasterKeyVersion(param04);
                    reply.writeNoException();
                    reply.writeLong(res);
                    return true;
                }
                case TRANSACTION_clearVelvaTorTAMastetKey: {
                    String param49;
                    param49 = data.readString();
                    boolean res = this.clearVelvaTorTAMastetKey(param49);
                    reply.writeNoException();
                    // The boolean is encoded as an int, with true as 1 and false as 0; the proxy
                    // treats any non-zero value as true.
                    reply.writeInt(((res) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_encrypt: {
                    String param44;
                    param44 = data.readString();

                    String param91;
                    // For encrypt(a, b) the proxy writes a and then b, and these two reads keep
                    // that order.
                    param91 = data.readString();
                    String res = this.encrypt(param44, param91);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_decrypt: {
                    String param03;
                    param03 = data.readString();

                    String param71;
                    param71 = data.readString();
                    // decrypt takes the same two-string layout as encrypt, read in the same order.
                    String res = this.decrypt(param03, param71);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_getVelvaTorTAPublicKey: {
                    String param48;
                    param48 = data.readString();
                    String res = this.getVelvaTorTAPublicKey(param48);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_getTaVersion: {
                    String param67;
                    param67 = data.readString();
                    String res = this.getTaVersion(param67);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_shutdown: {
                    // There are no arguments to read; the token was already checked above.
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_execute: {
                    byte[] param15;
                    // The array comes before the int, matching the proxy's write order for
                    // execute.
                    param15 = data.createByteArray();

                    int param23;
                    param23 = data.readInt();
                    byte[] res = this.execute(param15, param23);
                    reply.writeNoException();
                    // A null result is written as a length marker that the proxy's createByteArray
                    // turns back into null.
                    reply.writeByteArray(res);
                    return true;
                }
                default: {
                    // Unhandled codes go to Binder.onTransact, which returns false for codes it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of the contract. It holds only the remote binder and turns each call into
         * one two-way transact with flags 0, which waits for the reply.
         */
        private static class VelvaTorServiceProxy implements IMiVelvaTorService {
            private android.os.IBinder remote;

            VelvaTorServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public String getClientTicketFromVelvatorTA(int param,
                    long param2, int param3, long param4,
                    byte[] param5, byte[] param6, int param7,
                    int param8, String param9, byte[] param10,
                    byte[] param11) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in finally, both on success and
                // when an exception is thrown.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String res;
                try {
                    // The token goes first, then the eleven arguments in declaration order;
                    // onTransact reads them back in exactly this sequence.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(param);
                    data.writeLong(param2);
                    data.writeInt(param3);
                    data.writeLong(param4);
                    data.writeByteArray(param5);
                    data.writeByteArray(param6);
                    data.writeInt(param7);
                    data.writeInt(param8);
                    data.writeString(param9);
                    data.writeByteArray(param10);
                    data.writeByteArray(param11);
                    this.remote.transact(Stub.TRANSACTION_getClientTicketFromVelvatorTA, data, reply, 0);
                    // readException rethrows a failure written by the service side; otherwise it
                    // consumes the marker so that readString reads the result.
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * The string goes first, then the optionally null MasterKeyData, then the long; the
             * stub reads them in that order.
             */
            public void importVelvatorTAMasterKey(String param,
                    vendor.xiaomi.hardware.mikeybag.MasterKeyData param2,
                    long param3) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    // Writes 1 followed by the parcelable's body, or a single 0 when param2 is
                    // null. The service side reads the same flag first.
                    ParcelableHelper.writeParcelable(data, param2, 0);
                    data.writeLong(param3);
                    this.remote.transact(Stub.TRANSACTION_importVelvatorTAMasterKey, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One string goes in, and the long version is read right after the exception marker.
             */
            public long getMasterKeyVersion(String param) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                long res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    this.remote.transact(Stub.TRANSACTION_getMasterKeyVersion, data, reply, 0);
                    reply.readException();
                    res = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            public boolean clearVelvaTorTAMastetKey(String param) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    this.remote.transact(Stub.TRANSACTION_clearVelvaTorTAMastetKey, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true; the stub writes only 1 or 0.
                    res = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            public String encrypt(String param, String param2) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The two strings go in argument order, which the stub's two reads preserve.
                    data.writeString(param);
                    data.writeString(param2);
                    this.remote.transact(Stub.TRANSACTION_encrypt, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            public String decrypt(String param, String param2) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    data.writeString(param2);
                    this.remote.transact(Stub.TRANSACTION_decrypt, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Same one-string-in, one-string-out layout as getTaVersion; only the transaction code
             * differs.
             */
            public String getVelvaTorTAPublicKey(String param) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    this.remote.transact(Stub.TRANSACTION_getVelvaTorTAPublicKey, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            public String getTaVersion(String param) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    this.remote.transact(Stub.TRANSACTION_getTaVersion, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            public void shutdown() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // shutdown carries only the token, and its reply holds only the exception
                    // marker.
                    this.remote.transact(Stub.TRANSACTION_shutdown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public byte[] execute(byte[] param, int param2)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                byte[] res;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is sent as a null marker rather than as an empty array, and the
                    // int follows it.
                    data.writeByteArray(param);
                    data.writeInt(param2);
                    this.remote.transact(Stub.TRANSACTION_execute, data, reply, 0);
                    reply.readException();
                    // createByteArray returns null when the service side returned null.
                    res = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

        }
    }

    /**
     * Presence-flag framing for optional Parcelable values: one int, 1 when a body follows and 0
     * when none does.
     */
    public static abstract class ParcelableHelper {
        private static Object readParcelableInternal(android.os.Parcel in,
                android.os.Parcelable.Creator creator) {
            // Any non-zero flag means a body is present. For example, a flag of 1 hands the
            // following bytes to creator.createFromParcel, while 0 returns null and reads nothing
            // more.
            int status = in.readInt();
            return status != 0 ? creator.createFromParcel(in) : null;
        }

        private static <T extends Parcelable> void writeParcelableInternal(Parcel out,
                T parcelable, int flags) {
            // For a null value only the 0 flag is written, so the reader must not expect a body.
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Package-private entry points used by Stub and the proxy. They only delegate to the
         * internal methods.
         */
        static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flags) {
            writeParcelableInternal(parcel, value, flags);
        }

        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableInternal(parcel, creator);
        }
    }

    /**
     * Answers every call without IPC: null for strings and arrays, false for
     * clearVelvaTorTAMastetKey and 0L for getMasterKeyVersion, while the void methods do nothing.
     */
    class Default implements IMiVelvaTorService {
        @Override
        public IBinder asBinder() {
            // With a null binder, this object has nothing that could be handed to another process.
            return null;
        }

        @Override
        public boolean clearVelvaTorTAMastetKey(String param) throws RemoteException {
            return false;
        }

        @Override
        public String decrypt(String param, String param2) throws RemoteException {
            return null;
        }

        @Override
        public String encrypt(String param, String param2) throws RemoteException {
            return null;
        }

        @Override
        public byte[] execute(byte[] param, int param2) throws RemoteException {
            return null;
        }

        @Override
        public String getClientTicketFromVelvatorTA(int param,
                long param2, int param3, long param4, byte[] param5,
                byte[] param6, int param7, int param8, String param9, byte[] param10,
                byte[] param11) throws RemoteException {
            return null;
        }

        @Override
        public String getVelvaTorTAPublicKey(String param) throws RemoteException {
            return null;
        }

        @Override
        public long getMasterKeyVersion(String param) throws RemoteException {
            // A 0L here cannot be told apart from a real version 0 returned by a service.
            return 0L;
        }

        @Override
        public String getTaVersion(String param) throws RemoteException {
            return null;
        }

        @Override
        public void importVelvatorTAMasterKey(String param,
                vendor.xiaomi.hardware.mikeybag.MasterKeyData param2, long param3) throws RemoteException {
        }

        @Override
        public void shutdown() throws RemoteException {
        }
    }
}
