/*
 * Defines version 1.2 of a HIDL service interface together with its binder plumbing. Proxy turns
 * each Java call into an HwParcel transaction on a remote IHwBinder. Stub, a local HwBinder,
 * decodes incoming transactions in onTransact and dispatches them to methods that a subclass
 * implements. For every method both sides must agree on four things: a transaction code, an
 * interface descriptor token, and the exact order and the types of the values written and read.
 * Methods with both an int and a byte-vector result deliver them through single-method callback
 * interfaces; Proxy invokes the callback after decoding the reply, and on the Stub side the
 * callback writes the reply. Codes 1–13 use the 1.0 descriptor, 14–17 the 1.1 descriptor, 18–35
 * this version's descriptor, and the large codes the base descriptor.
 */
package vendor.xiaomi.hardware.mtdservice.V1_2;

import android.hidl.base.V1_0.DebugInfo;

import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Extends the 1.1 interface, so a 1.2 object also answers every call of the older versions. Only
 * the additions are declared here. Their wire codes are fixed by Proxy and Stub, not by this
 * declaration order: getWhitelistVersion, for example, travels as code 30 although it is listed
 * first.
 */
public interface IMTService
        extends vendor.xiaomi.hardware.mtdservice.V1_1.IMTService {
    /**
     * Descriptor written as the interface token by every 1.2 call, and enforced by Stub for codes
     * 18–35. It also heads interfaceChain and is the only descriptor queryLocalInterface accepts.
     * Changing it would break calls between peers that still send the current string.
     */
    public static final String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.2::IMTService";

    /**
     * Proxy returns the wrapped remote binder and Stub returns itself, so either side can be
     * handed to binder APIs that need an IHwBinder.
     */
    @Override
    IHwBinder asBinder();

    /**
     * Byte arguments travel as int8 vectors (ArrayList<Byte>), so a package name or signature has
     * to be turned into bytes by the caller; nothing in this interface converts text to bytes.
     */
    int getWhitelistVersion()
            throws RemoteException;
    boolean checkPermission(ArrayList<Byte> packageName, ArrayList<Byte> signStr)
            throws RemoteException;
    int external_key_version(int keyType)
            throws RemoteException;
    int unInstallTa(int processId, ArrayList<Byte> packageName)
            throws RemoteException;
    int installTa(int processId, ArrayList<Byte> packageName, ArrayList<Byte> data)
            throws RemoteException;
    int loadTa(int processId, ArrayList<Byte> packageName)
            throws RemoteException;
    int unloadTa(int processId, ArrayList<Byte> packageName)
            throws RemoteException;
    int widevine_get_version()
            throws RemoteException;
    String widevine_dump()
            throws RemoteException;
    String external_key_dump(int keyType)
            throws RemoteException;
    String widevine_prepare()
            throws RemoteException;
    int widevine_load(String data, String extraData)
            throws RemoteException;
    String external_key_prepare(int keyType)
            throws RemoteException;
    int external_key_load(int keyType, String data, String extraData)
            throws RemoteException;
    int updateWhitelist(int length, ArrayList<Byte> data)
            throws RemoteException;
    /**
     * The three methods that take a callback return void. Their int status and byte reply arrive
     * together through onValues, since one Java return value cannot carry both.
     */
    void enrollV2(int flag, ArrayList<Byte> data, ArrayList<Byte> extraData, enrollV2Callback callback)
            throws RemoteException;
    void runExternalCmd(int cmdId, ArrayList<Byte> cmdData, int cmdParam, ArrayList<Byte> cmdExtra, runExternalCmdCallback callback)
            throws RemoteException;
    void runTaCmd(int taId, ArrayList<Byte> taName, ArrayList<Byte> cmdData, runTaCmdCallback callback)
            throws RemoteException;

    /**
     * The base-interface methods are redeclared with Override. Proxy forwards most of them over
     * the binder, while Stub answers all of them locally without a transaction.
     */
    @Override
    void debug(android.os.NativeHandle fd, ArrayList<String> options) throws RemoteException;

    @Override
    DebugInfo getDebugInfo() throws RemoteException;
    @Override
    ArrayList<byte[/* 32 */]> getHashChain() throws RemoteException;
    @Override
    ArrayList<String> interfaceChain() throws RemoteException;
    @Override
    String interfaceDescriptor() throws RemoteException;
    @Override
    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;
    @Override
    void notifySyspropsChanged() throws RemoteException;
    @Override
    void ping() throws RemoteException;
    @Override
    void setHALInstrumentation() throws RemoteException;
    @Override
    boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;
    /**
     * Client-side implementation. Every call except linkToDeath and unlinkToDeath is marshalled
     * into a request parcel and sent through mRemote. The calling thread waits for the reply on
     * every such call except the two one-way base methods.
     */
    static final class Proxy implements IMTService {
        /**
         * The single remote endpoint for every transaction, for death registration and for
         * hashCode. It is set once in the constructor and never reassigned.
         */
        private IHwBinder mRemote;

        public Proxy(IHwBinder remote) {
            // Throws NullPointerException at construction on a null binder, so no later method has
            // to check mRemote.
            mRemote = Objects.requireNonNull(remote);
        }

        @Override
        public IHwBinder asBinder() {
            return mRemote;
        }

        public String toString() {
            try {
                // Asks the peer for its descriptor, which costs a full transaction. If that throws
                // RemoteException, for example because the peer has died, execution falls through
                // to the text built from the local constant.
                return this.interfaceDescriptor() + "@Proxy";
            } catch (RemoteException ex) {
                /* ignored; handled below */
            }
            return "[class or subclass of " + IMTService.kInterfaceName + "]@Proxy";
        }

        @Override
        public final boolean equals(Object other) {
            // Equality is delegated to HidlSupport.interfacesEqual. The method is final, so
            // subclasses cannot replace it with a comparison that disagrees with hashCode.
            return HidlSupport.interfacesEqual(this, other);
        }

        @Override
        public final int hashCode() {
            // Hashes the wrapped binder rather than this proxy object, so two proxies built over
            // one binder produce the same hash.
            return this.asBinder().hashCode();
        }

        // Methods from ::vendor::xiaomi::hardware::mtdservice::V1_0::IMTService follow.
        @Override
        public String getFid()
                throws RemoteException {
            // Every proxy call follows one sequence: fresh request parcel, interface token,
            // arguments, transact, verifySuccess, then outputs read in the order Stub wrote them.
            // The token here is the 1.0 descriptor because Stub enforces the 1.0 string for codes
            // 1–13, even on a 1.2 object.
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Flags 0 makes this a two-way call that blocks until the reply arrives. Code 1
                // must equal the label of the Stub case that calls the same method, or the peer
                // runs a different method.
                mRemote.transact(1 /* getFid */, _hidl_request, _hidl_reply, 0 /* flags */);
                // Checks the status word that Stub writes first with writeStatus(0). On a non-zero
                // status it throws before any output is read, so callers never see half-read
                // results.
                _hidl_reply.verifySuccess();
                // The request's temporary storage is freed only after transact has returned,
                // because the binder reads the request during transact.
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_fid = _hidl_reply.readString();
                return _hidl_out_fid;
            } finally {
                // Releasing in finally frees the reply on both the normal and the exception path,
                // including a failure thrown by verifySuccess.
                _hidl_reply.release();
            }
        }

        @Override
        public String eccSign(int type, String data)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            // Int first, then string: Stub's case 2 calls readInt32 before readString. Swapping
            // these two writes would make the peer read the fields at the wrong positions.
            _hidl_request.writeInt32(type);
            _hidl_request.writeString(data);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(2 /* eccSign */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_sign = _hidl_reply.readString();
                return _hidl_out_sign;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int reload(String data, String extraData)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            // The two strings are written in argument order, and case 3 reads them back as data
            // then extraData. Both are plain strings, so no length field is sent by this method
            // itself.
            _hidl_request.writeString(data);
            _hidl_request.writeString(extraData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(3 /* reload */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                // The result is a bare int chosen by the implementation. The proxy passes it back
                // without interpreting it; the meaning of particular values lives on the service
                // side.
                int _hidl_out_code = _hidl_reply.readInt32();
                return _hidl_out_code;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String enroll(String data, int type)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            // Here the string precedes the int, the reverse of code 2. Field order is fixed per
            // method, and case 4 reads readString then readInt32 to match.
            _hidl_request.writeString(data);
            _hidl_request.writeInt32(type);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(4 /* enroll */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int ifaa_key_get_version()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            // Calls with no arguments still write the token, because Stub's enforceInterface
            // checks it before anything else in the case.
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(5 /* ifaa_key_get_version */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_version = _hidl_reply.readInt32();
                return _hidl_out_version;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String ifaa_key_prepare()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Codes 5–7 and 8–10 have identical shapes: an int read with no arguments, a
                // string read with no arguments, and two strings sent with an int returned. Only
                // the code number tells the two groups apart on the wire.
                mRemote.transact(6 /* ifaa_key_prepare */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int ifaa_key_load(String data, String extraData)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            // Same two-string request as code 3 and code 10. A mistyped code would still parse on
            // the peer and run the wrong method, since the layouts cannot reveal the error.
            _hidl_request.writeString(data);
            _hidl_request.writeString(extraData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(7 /* ifaa_key_load */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_code = _hidl_reply.readInt32();
                return _hidl_out_code;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int fido_key_get_version()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(8 /* fido_key_get_version */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_version = _hidl_reply.readInt32();
                return _hidl_out_version;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String fido_key_prepare()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(9 /* fido_key_prepare */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int fido_key_load(String data, String extraData)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            _hidl_request.writeString(data);
            _hidl_request.writeString(extraData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Code 10 is the last two-string load in the 1.0 range; later versions add similar
                // loads at codes 20 and 34.
                mRemote.transact(10 /* fido_key_load */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_code = _hidl_reply.readInt32();
                return _hidl_out_code;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String soter_generate()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(11 /* soter_generate */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                // Like the other no-argument string calls, the single output is a string read
                // straight after the status check.
                String _hidl_out_key = _hidl_reply.readString();
                return _hidl_out_key;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int soter_get_state()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(12 /* soter_get_state */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_state = _hidl_reply.readInt32();
                return _hidl_out_state;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public void soter_set_state(int state)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

            // The state is sent as a single int; case 13 reads it with readInt32 and writes back
            // only the status.
            _hidl_request.writeInt32(state);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(13 /* soter_set_state */, _hidl_request, _hidl_reply, 0 /* flags */);
                // The method returns void, yet the reply still carries Stub's status word, so
                // verifySuccess runs even though nothing else is read.
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();
            } finally {
                _hidl_reply.release();
            }
        }


        // Methods from ::vendor::xiaomi::hardware::mtdservice::V1_1::IMTService follow.
        @Override
        public void persist_read(int keyLen, String key, persist_readCallback callback)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            // Codes 14–17 carry the 1.1 descriptor as token, and Stub's cases 14–17 enforce that
            // same string.
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");

            // keyLen is sent as its own int beside the string. Nothing here compares it with
            // key.length(), so both values reach the implementation exactly as given.
            _hidl_request.writeInt32(keyLen);
            _hidl_request.writeString(key);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(14 /* persist_read */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                // Outputs are read in Stub's write order, int then byte vector.
                int _hidl_out_result = _hidl_reply.readInt32();
                ArrayList<Byte> _hidl_out_value = _hidl_reply.readInt8Vector();
                // The callback runs on the calling thread before the finally block releases the
                // reply, so by the time persist_read returns, onValues has already run.
                callback.onValues(_hidl_out_result, _hidl_out_value);
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int persist_write(int keyLen, String key, ArrayList<Byte> value, int valueLen)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");

            _hidl_request.writeInt32(keyLen);
            _hidl_request.writeString(key);
            // The value bytes and valueLen are separate fields written in this order, matching
            // case 15's readInt8Vector followed by readInt32. A valueLen that differs from
            // value.size() is passed along unchanged.
            _hidl_request.writeInt8Vector(value);
            _hidl_request.writeInt32(valueLen);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(15 /* persist_write */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int persist_remove(int keyLen, String key)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");

            _hidl_request.writeInt32(keyLen);
            _hidl_request.writeString(key);

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Code 16 sends the same int-plus-string key pair as code 14, but returns its int
                // directly instead of through a callback.
                mRemote.transact(16 /* persist_remove */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String ifaa_key_dump()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Code 17 is the last 1.1 call; after it the token switches to the 1.2 descriptor.
                mRemote.transact(17 /* ifaa_key_dump */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }


        // Methods from ::vendor::xiaomi::hardware::mtdservice::V1_2::IMTService follow.
        @Override
        public int widevine_get_version()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            // From code 18 on, the token is kInterfaceName, the 1.2 descriptor, and Stub's cases
            // 18–35 enforce the same constant.
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(18 /* widevine_get_version */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_version = _hidl_reply.readInt32();
                // A plain version int, returned as read.
                return _hidl_out_version;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String widevine_prepare()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(19 /* widevine_prepare */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int widevine_load(String data, String extraData)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // Same two-string request shape as codes 3, 7 and 10, sent under the 1.2 token with
            // code 20.
            _hidl_request.writeString(data);
            _hidl_request.writeString(extraData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(20 /* widevine_load */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_code = _hidl_reply.readInt32();
                return _hidl_out_code;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String widevine_dump()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(21 /* widevine_dump */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public void runExternalCmd(int cmdId, ArrayList<Byte> cmdData, int cmdParam, ArrayList<Byte> cmdExtra, runExternalCmdCallback callback)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // Write order is int, bytes, int, bytes, and case 22 reads these four fields in
            // exactly this sequence. Reordering the two ints or the two vectors changes which
            // argument lands where.
            _hidl_request.writeInt32(cmdId);
            _hidl_request.writeInt8Vector(cmdData);
            _hidl_request.writeInt32(cmdParam);
            _hidl_request.writeInt8Vector(cmdExtra);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(22 /* runExternalCmd */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                ArrayList<Byte> _hidl_out_reply = _hidl_reply.readInt8Vector();
                // The callback receives the status and reply bytes. Because runExternalCmd returns
                // void, a caller that needs the values must capture them inside onValues.
                callback.onValues(_hidl_out_result, _hidl_out_reply);
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int installTa(int in_processId, ArrayList<Byte> in_packageName, ArrayList<Byte> in_data)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // After the int, two byte vectors follow, name then data. Case 23 reads them in that
            // order and passes them to installTa in the same positions.
            _hidl_request.writeInt32(in_processId);
            _hidl_request.writeInt8Vector(in_packageName);
            _hidl_request.writeInt8Vector(in_data);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(23 /* installTa */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int unInstallTa(int in_processId, ArrayList<Byte> in_packageName)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            _hidl_request.writeInt32(in_processId);
            _hidl_request.writeInt8Vector(in_packageName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Codes 24, 25 and 27 share the request shape int then one byte vector, so the
                // code alone identifies which of the three methods the peer runs.
                mRemote.transact(24 /* unInstallTa */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int loadTa(int processId, ArrayList<Byte> packageName)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            _hidl_request.writeInt32(processId);
            _hidl_request.writeInt8Vector(packageName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(25 /* loadTa */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public void runTaCmd(int taId, ArrayList<Byte> taName, ArrayList<Byte> cmdData, runTaCmdCallback callback)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // Code 26 sends an int and two byte vectors, and its results come back through
            // runTaCmdCallback rather than a return value.
            _hidl_request.writeInt32(taId);
            _hidl_request.writeInt8Vector(taName);
            _hidl_request.writeInt8Vector(cmdData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(26 /* runTaCmd */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                ArrayList<Byte> _hidl_out_reply = _hidl_reply.readInt8Vector();
                callback.onValues(_hidl_out_result, _hidl_out_reply);
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int unloadTa(int processId, ArrayList<Byte> packageName)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            _hidl_request.writeInt32(processId);
            _hidl_request.writeInt8Vector(packageName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Code 27 differs from code 25 only in its number; the parcel contents are laid
                // out identically.
                mRemote.transact(27 /* unloadTa */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public boolean checkPermission(ArrayList<Byte> packageName, ArrayList<Byte> signStr)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // Both arguments are byte vectors. The answer is read with readBool to match case 28's
            // writeBool; reading it as an int would misread the reply.
            _hidl_request.writeInt8Vector(packageName);
            _hidl_request.writeInt8Vector(signStr);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(28 /* checkPermission */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                boolean _hidl_out_result = _hidl_reply.readBool();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int updateWhitelist(int length, ArrayList<Byte> data)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // length is sent alongside the vector exactly as given, and nothing here checks it
            // against data.size().
            _hidl_request.writeInt32(length);
            _hidl_request.writeInt8Vector(data);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(29 /* updateWhitelist */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int getWhitelistVersion()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Code 30 takes no arguments and returns a single int.
                mRemote.transact(30 /* getWhitelistVersion */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_version = _hidl_reply.readInt32();
                return _hidl_out_version;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public void enrollV2(int flag, ArrayList<Byte> data, ArrayList<Byte> extraData, enrollV2Callback callback)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // Code 31 sends an int flag and two byte vectors, and returns its results through
            // enrollV2Callback.
            _hidl_request.writeInt32(flag);
            _hidl_request.writeInt8Vector(data);
            _hidl_request.writeInt8Vector(extraData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(31 /* enrollV2 */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_result = _hidl_reply.readInt32();
                ArrayList<Byte> _hidl_out_reply = _hidl_reply.readInt8Vector();
                callback.onValues(_hidl_out_result, _hidl_out_reply);
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int external_key_version(int keyType)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // keyType is the sole argument here. The same leading int starts the requests for
            // codes 32–35.
            _hidl_request.writeInt32(keyType);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(32 /* external_key_version */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_version = _hidl_reply.readInt32();
                return _hidl_out_version;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String external_key_prepare(int keyType)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            _hidl_request.writeInt32(keyType);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(33 /* external_key_prepare */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public int external_key_load(int keyType, String data, String extraData)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // keyType goes first, then the two strings. Case 34 reads the int first and passes it
            // as external_key_load's first argument.
            _hidl_request.writeInt32(keyType);
            _hidl_request.writeString(data);
            _hidl_request.writeString(extraData);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(34 /* external_key_load */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                int _hidl_out_code = _hidl_reply.readInt32();
                return _hidl_out_code;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String external_key_dump(int keyType)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(IMTService.kInterfaceName);

            // Code 35 mirrors code 33's request, a single key-type int, but reaches a different
            // method.
            _hidl_request.writeInt32(keyType);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(35 /* external_key_dump */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_result = _hidl_reply.readString();
                return _hidl_out_result;
            } finally {
                _hidl_reply.release();
            }
        }


        // Methods from ::android::hidl::base::V1_0::IBase follow.
        @Override
        public ArrayList<String> interfaceChain()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            // Base-interface calls use the base descriptor as token, with codes far above 35, so
            // they never clash with this interface's codes in Stub's shared switch.
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(256067662 /* interfaceChain */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                // Descriptors come back in the order the peer sends them; Stub's own answer lists
                // the most derived interface first.
                ArrayList<String> _hidl_out_descriptors = _hidl_reply.readStringVector();
                return _hidl_out_descriptors;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public void debug(NativeHandle fd, ArrayList<String> options)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            // The handle goes into the parcel as a native handle rather than as plain data. Stub's
            // default debug returns without using it.
            _hidl_request.writeNativeHandle(fd);
            _hidl_request.writeStringVector(options);

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(256131655 /* debug */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public String interfaceDescriptor()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(256136003 /* interfaceDescriptor */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                String _hidl_out_descriptor = _hidl_reply.readString();
                return _hidl_out_descriptor;
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public ArrayList<byte[/* 32 */]> getHashChain()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            // Declared outside the try block so it can be returned after the finally block has
            // released the reply.
            ArrayList<byte[/* 32 */]> _hidl_out_hashchain;
            try {
                mRemote.transact(256398152 /* getHashChain */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                _hidl_out_hashchain = new ArrayList<byte[/* 32 */]>();
                // The vector header is a 16-byte blob, with the element buffer at offset 0 and the
                // element count at offset 8.
                HwBlob _hidl_blob = _hidl_reply.readBuffer(16 /* size */);
                {
                    int _hidl_vec_size = _hidl_blob.getInt32(0 /* offset */ + 8 /* offsetof(hidl_vec<T>, mSize) */);
                    // Worked example: with 4 entries, the count read at offset 8 is 4, the
                    // embedded buffer is 4 * 32 = 128 bytes, and element 2 is copied from offset
                    // 64.
                    HwBlob childBlob = _hidl_reply.readEmbeddedBuffer(
                            _hidl_vec_size * 32,
                            _hidl_blob.handle(),
                            0 /* offset */ + 0 /* offsetof(hidl_vec<T>, mBuffer) */,
                            true /* nullable */);

                    _hidl_out_hashchain.clear();
                    for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                        byte[/* 32 */] _hidl_vec_element = new byte[32];
                        // Each element is copied into its own 32-byte array, so the returned list
                        // holds one array per hash entry.
                        childBlob.copyToInt8Array(_hidl_index_0 * 32, _hidl_vec_element, 32 /* size */);
                        _hidl_out_hashchain.add(_hidl_vec_element);
                    }
                }
            } finally {
                _hidl_reply.release();
            }
            return _hidl_out_hashchain;
        }

        @Override
        public void setHALInstrumentation()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Flag 1 makes this call one-way: transact returns without waiting. That is why no
                // verifySuccess or reply read follows, and why Stub's matching case writes no
                // reply.
                mRemote.transact(256462420 /* setHALInstrumentation */, _hidl_request, _hidl_reply, 1 /* oneway */);
                _hidl_request.releaseTemporaryStorage();
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie)
                throws RemoteException {
            // Death notification is registered on the wrapped binder directly; no transaction is
            // sent to the peer.
            return mRemote.linkToDeath(recipient, cookie);
        }

        @Override
        public void ping()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(256921159 /* ping */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public DebugInfo getDebugInfo()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            DebugInfo _hidl_out_info;
            try {
                mRemote.transact(257049926 /* getDebugInfo */, _hidl_request, _hidl_reply, 0 /* flags */);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();

                // DebugInfo fills its own fields from the reply, using the layout that Stub's
                // writeToParcel produced.
                _hidl_out_info = new DebugInfo();
                _hidl_out_info.readFromParcel(_hidl_reply);
            } finally {
                _hidl_reply.release();
            }
            return _hidl_out_info;
        }

        @Override
        public void notifySyspropsChanged()
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

            HwParcel _hidl_reply = new HwParcel();
            try {
                // One-way like setHALInstrumentation: no status is checked and nothing is read
                // back.
                mRemote.transact(257120595 /* notifySyspropsChanged */, _hidl_request, _hidl_reply, 1 /* oneway */);
                _hidl_request.releaseTemporaryStorage();
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient)
                throws RemoteException {
            // Unregisters on the wrapped binder, the same object linkToDeath registered with.
            return mRemote.unlinkToDeath(recipient);
        }
    }

    /**
     * Server-side base class. A subclass supplies the service methods, while this class answers
     * the base-interface queries locally and decodes incoming parcels in onTransact.
     */
    static abstract class Stub extends HwBinder implements IMTService {

        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public final ArrayList<String> interfaceChain() {
            // Lists the four descriptors from the most derived version down to the base. The 1.1
            // and 1.0 strings must stay in the list for the object to keep reporting support for
            // those versions.
            return new ArrayList<String>(java.util.Arrays.asList(
                    IMTService.kInterfaceName,
                    "vendor.xiaomi.hardware.mtdservice@1.1::IMTService",
                    "vendor.xiaomi.hardware.mtdservice@1.0::IMTService",
                    "android.hidl.base@1.0::IBase"));            }

        @Override
        public void debug(NativeHandle fd, ArrayList<String> options) {
            return;
        }

        @Override
        public final DebugInfo getDebugInfo() {
            DebugInfo info = new DebugInfo();
            // The pid comes from HidlSupport.getPidIfSharable, while ptr and arch are both
            // reported as 0.
            info.pid = HidlSupport.getPidIfSharable();
            info.ptr = 0;
            info.arch = 0;
            return info;
        }

        @Override
        public final ArrayList<byte[/* 32 */]> getHashChain() {
            // Four 32-byte entries, matching interfaceChain's four descriptors in number.
            // onTransact refuses to send any entry whose length is not 32.
            return new ArrayList<byte[/* 32 */]>(java.util.Arrays.asList(
                    new byte[/* 32 */]{(byte)0x20,(byte)0xee,(byte)0x4b,(byte)0xff,(byte)0x19,(byte)0xfa,(byte)0x37,(byte)0xd4,(byte)0x8,(byte)0x7a,(byte)0xa9,(byte)0x6d,(byte)0x3a,(byte)0xe4,(byte)0xa4,(byte)0x64,(byte)0x9c,(byte)0x1c,(byte)0xb2,(byte)0x3e,(byte)0x69,(byte)0xf,(byte)0x6,(byte)0x8a,(byte)0xe5,(byte)0x58,(byte)0x53,(byte)0xed,(byte)0xbc,(byte)0x6b,(byte)0xf0,(byte)0x73}, 
                    new byte[/* 32 */]{(byte)0x2,(byte)0x88,(byte)0xa3,(byte)0x85,(byte)0x94,(byte)0x73,(byte)0x49,(byte)0x2b,(byte)0xc2,(byte)0x3,(byte)0x42,(byte)0xce,(byte)0xb2,(byte)0x4d,(byte)0xc0,(byte)0x16,(byte)0x69,(byte)0x4f,(byte)0x98,(byte)0x83,(byte)0xd1,(byte)0xf2,(byte)0xc2,(byte)0xab,(byte)0xed,(byte)0xae,(byte)0xb6,(byte)0x84,(byte)0x1d,(byte)0xc9,(byte)0x42,(byte)0xd3}, 
                    new byte[/* 32 */]{(byte)0x95,(byte)0xc5,(byte)0x57,(byte)0x67,(byte)0xa9,(byte)0xc5,(byte)0x35,(byte)0x63,(byte)0xd5,(byte)0x89,(byte)0x16,(byte)0xa,(byte)0xfa,(byte)0x65,(byte)0x18,(byte)0xd3,(byte)0xab,(byte)0x8b,(byte)0x16,(byte)0x87,(byte)0xc0,(byte)0xcb,(byte)0xa2,(byte)0xf,(byte)0x25,(byte)0x63,(byte)0xf6,(byte)0xa9,(byte)0xba,(byte)0xe8,(byte)0x70,(byte)0xc0}, 
                    new byte[/* 32 */]{(byte)0xec,(byte)0x7f,(byte)0xd7,(byte)0x9e,(byte)0xd0,(byte)0x2d,(byte)0xfa,(byte)0x85,(byte)0xbc,(byte)0x49,(byte)0x94,(byte)0x26,(byte)0xad,(byte)0xae,(byte)0x3e,(byte)0xbe,(byte)0x23,(byte)0xef,(byte)0x5,(byte)0x24,(byte)0xf3,(byte)0xcd,(byte)0x69,(byte)0x57,(byte)0x13,(byte)0x93,(byte)0x24,(byte)0xb8,(byte)0x3b,(byte)0x18,(byte)0xca,(byte)0x4c}));
        }

        @Override
        public final void setHALInstrumentation() {
        }

        @Override
        public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // Always reports success without storing the recipient, since the object lives in this
            // process and no remote death is tracked for it.
            return true;
        }

        @Override
        public final void ping() {
            return;
        }

        @Override
        public final String interfaceDescriptor() {
            return IMTService.kInterfaceName;

        }

        @Override
        public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            // Always returns true, matching linkToDeath, which stores nothing to remove.
            return true;
        }

        @Override
        public final void notifySyspropsChanged() {
            // Reacts to a system-property change by calling HwBinder.enableInstrumentation.
            HwBinder.enableInstrumentation();
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            // Matches only the exact 1.2 descriptor. A query with the 1.1 or 1.0 string returns
            // null, even though this object extends those versions.
            if (kInterfaceName.equals(descriptor)) {
                return this;
            }
            return null;
        }

        public void registerAsService(String serviceName) throws android.os.RemoteException {
            // registerService is inherited from HwBinder and registers this object under
            // serviceName; it can throw RemoteException.
            registerService(serviceName);
        }

        @Override
        public String toString() {
            // Unlike Proxy.toString, this needs no remote call, because interfaceDescriptor
            // returns the local constant.
            return this.interfaceDescriptor() + "@Stub";
        }

        @Override
        public void onTransact(int _hidl_code, HwParcel _hidl_request, HwParcel _hidl_reply, int _hidl_flags)
                throws RemoteException {
            // Any code not listed here leaves the switch without writing or sending a reply.
            switch (_hidl_code) {
                case 1 /* getFid */:
                {
                    // enforceInterface checks the request token against the descriptor the
                    // matching Proxy method writes; cases 1–13 demand the 1.0 string.
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String _hidl_out_fid = getFid();
                    // Status 0 goes first, ahead of any output, because Proxy's verifySuccess
                    // reads it before any result.
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_fid);
                    // send delivers the reply only after every output field has been written.
                    _hidl_reply.send();
                    break;
                }

                case 2 /* eccSign */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    // Reads mirror Proxy's write order exactly: int then string for code 2, and
                    // string then int for code 4 below.
                    int type = _hidl_request.readInt32();
                    String data = _hidl_request.readString();
                    String _hidl_out_sign = eccSign(type, data);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_sign);
                    _hidl_reply.send();
                    break;
                }

                case 3 /* reload */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String data = _hidl_request.readString();
                    String extraData = _hidl_request.readString();
                    int _hidl_out_code = reload(data, extraData);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_code);
                    _hidl_reply.send();
                    break;
                }

                case 4 /* enroll */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String data = _hidl_request.readString();
                    int type = _hidl_request.readInt32();
                    String _hidl_out_result = enroll(data, type);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_result);
                    _hidl_reply.send();
                    break;
                }

                case 5 /* ifaa_key_get_version */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    int _hidl_out_version = ifaa_key_get_version();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_version);
                    _hidl_reply.send();
                    break;
                }

                case 6 /* ifaa_key_prepare */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String _hidl_out_result = ifaa_key_prepare();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_result);
                    _hidl_reply.send();
                    break;
                }

                case 7 /* ifaa_key_load */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String data = _hidl_request.readString();
                    String extraData = _hidl_request.readString();
                    int _hidl_out_code = ifaa_key_load(data, extraData);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_code);
                    _hidl_reply.send();
                    break;
                }

                case 8 /* fido_key_get_version */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    int _hidl_out_version = fido_key_get_version();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_version);
                    _hidl_reply.send();
                    break;
                }

                case 9 /* fido_key_prepare */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String _hidl_out_result = fido_key_prepare();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_result);
                    _hidl_reply.send();
                    break;
                }

                case 10 /* fido_key_load */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String data = _hidl_request.readString();
                    String extraData = _hidl_request.readString();
                    int _hidl_out_code = fido_key_load(data, extraData);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_code);
                    _hidl_reply.send();
                    break;
                }

                case 11 /* soter_generate */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    String _hidl_out_key = soter_generate();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_key);
                    _hidl_reply.send();
                    break;
                }

                case 12 /* soter_get_state */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    int _hidl_out_state = soter_get_state();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_state);
                    _hidl_reply.send();
                    break;
                }

                case 13 /* soter_set_state */:
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");

                    // Case 13 writes only the status, since the method has no result.
                    int state = _hidl_request.readInt32();
                    soter_set_state(state);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.send();
                    break;
                }
                case 14 /* persist_read */: 
                {
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");

                    int keyLen = _hidl_request.readInt32();
                    String key = _hidl_request.readString();
                    // The reply is written only inside the callback, so nothing is sent unless the
                    // implementation calls onValues. The lambda can capture _hidl_reply because
                    // the parameter is never reassigned.
                    persist_read(keyLen, key, (int result, ArrayList<Byte> value) -> {
                        _hidl_reply.writeStatus(0);
                        _hidl_reply.writeInt32(result);
                        _hidl_reply.writeInt8Vector(value);
                        _hidl_reply.send();
                    });
                    break;
                }
                // From here the cases have no braces, so they all share one scope in the switch.
                // Each local carries a distinct name, such as keyLen15 or key16, to avoid
                // redeclaring a name used by another unbraced case.
                case 15 /* persist_write */:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    int keyLen15 = _hidl_request.readInt32();
                    String key15 = _hidl_request.readString();
                    // The vector is read before valueLen, matching Proxy's writeInt8Vector
                    // followed by writeInt32.
                    ArrayList value = _hidl_request.readInt8Vector();
                    int valueLen = _hidl_request.readInt32();
                    int result15 = persist_write(keyLen15, key15, value, valueLen);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result15);
                    _hidl_reply.send();
                    break;
                case 16 /* persist_remove */:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    int keyLen16 = _hidl_request.readInt32();
                    String key16 = _hidl_request.readString();
                    int result16 = persist_remove(keyLen16, key16);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result16);
                    _hidl_reply.send();
                    break;
                case 17 /* ifaa_key_dump */:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    String key17 = ifaa_key_dump();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(key17);
                    _hidl_reply.send();
                    break;
                case 18 /* widevine_get_version */:
                    // From case 18 on, the required token is the 1.2 descriptor.
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int version = widevine_get_version();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(version);
                    _hidl_reply.send();
                    break;
                case 19 /* widevine_prepare */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    String key19 = widevine_prepare();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(key19);
                    _hidl_reply.send();
                    break;
                case 20 /* widevine_load */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // key20 and value20 hold the two string arguments, read in Proxy's write order
                    // and passed in the same positions.
                    String key20 = _hidl_request.readString();
                    String value20 = _hidl_request.readString();
                    int result20 = widevine_load(key20, value20);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result20);
                    _hidl_reply.send();
                    break;
                case 21 /* widevine_dump */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    String key21 = widevine_dump();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(key21);
                    _hidl_reply.send();
                    break;
                case 22 /* runExternalCmd */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // Four reads in Proxy's order, int, bytes, int, bytes; the lambda below then
                    // writes the int and the byte reply.
                    int cmdId = _hidl_request.readInt32();
                    ArrayList cmdData = _hidl_request.readInt8Vector();
                    int cmdParam = _hidl_request.readInt32();
                    ArrayList cmdExtra = _hidl_request.readInt8Vector();
                    runExternalCmd(cmdId, cmdData, cmdParam, cmdExtra, (int result22, ArrayList<Byte> value22) -> {
                        _hidl_reply.writeStatus(0);
                        _hidl_reply.writeInt32(result22);
                        _hidl_reply.writeInt8Vector(value22);
                        _hidl_reply.send();
                    });
                    break;
                case 23 /* installTa */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // taId receives the first int of the request, the value Proxy.installTa sends
                    // as in_processId.
                    int taId = _hidl_request.readInt32();
                    ArrayList taName = _hidl_request.readInt8Vector();
                    ArrayList value23 = _hidl_request.readInt8Vector();
                    int result23 = installTa(taId, taName, value23);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result23);
                    _hidl_reply.send();
                    break;
                case 24 /* unInstallTa */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int taId24 = _hidl_request.readInt32();
                    ArrayList taName2 = _hidl_request.readInt8Vector();
                    int result24 = unInstallTa(taId24, taName2);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result24);
                    _hidl_reply.send();
                    break;
                case 25 /* loadTa */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int taId25 = _hidl_request.readInt32();
                    ArrayList taName3 = _hidl_request.readInt8Vector();
                    int result25 = loadTa(taId25, taName3);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result25);
                    _hidl_reply.send();
                    break;
                case 26 /* runTaCmd */:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int taId26 = _hidl_request.readInt32();
                    ArrayList taName4 = _hidl_request.readInt8Vector();
                    ArrayList cmdData26 = _hidl_request.readInt8Vector();
                    // As in case 22, the reply is written and sent only from within the callback.
                    runTaCmd(taId26, taName4, cmdData26, (int result26, ArrayList<Byte> value26) -> {
                        _hidl_reply.writeStatus(0);
                        _hidl_reply.writeInt32(result26);
                        _hidl_reply.writeInt8Vector(value26);
                        _hidl_reply.send();
                    });
                    break;
                // From here the case labels carry no name comment. The called method identifies
                // each case: 27 unloadTa, 28 checkPermission, 29 updateWhitelist, 30
                // getWhitelistVersion, 31 enrollV2, and 32–35 the four key-type methods.
                case 27:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int taId27 = _hidl_request.readInt32();
                    ArrayList taName5 = _hidl_request.readInt8Vector();
                    int result27 = unloadTa(taId27, taName5);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result27);
                    _hidl_reply.send();
                    break;
                case 28:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    ArrayList packageName = _hidl_request.readInt8Vector();
                    ArrayList signStr = _hidl_request.readInt8Vector();
                    boolean result28 = checkPermission(packageName, signStr);
                    _hidl_reply.writeStatus(0);
                    // writeBool pairs with Proxy's readBool for code 28.
                    _hidl_reply.writeBool(result28);
                    _hidl_reply.send();
                    break;
                case 29:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int length = _hidl_request.readInt32();
                    ArrayList data = _hidl_request.readInt8Vector();
                    int result29 = updateWhitelist(length, data);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result29);
                    _hidl_reply.send();
                    break;
                case 30:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int version30 = getWhitelistVersion();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(version30);
                    _hidl_reply.send();
                    break;
                case 31:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int flag31 = _hidl_request.readInt32();
                    ArrayList data31 = _hidl_request.readInt8Vector();
                    ArrayList extraData31 = _hidl_request.readInt8Vector();
                    // Same callback-driven reply as cases 14, 22 and 26; the reply is the int
                    // result followed by the byte vector.
                    enrollV2(flag31, data31, extraData31, (int result31, ArrayList<Byte> reply31) -> {
                        _hidl_reply.writeStatus(0);
                        _hidl_reply.writeInt32(result31);
                        _hidl_reply.writeInt8Vector(reply31);
                        _hidl_reply.send();
                    });
                    break;
                case 32:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // flag32 receives the single int Proxy sends as keyType.
                    int flag32 = _hidl_request.readInt32();
                    int version32 = external_key_version(flag32);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(version32);
                    _hidl_reply.send();
                    break;
                case 33:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int flag33 = _hidl_request.readInt32();
                    String key33 = external_key_prepare(flag33);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(key33);
                    _hidl_reply.send();
                    break;
                case 34:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // length34 receives the first int, which is passed as external_key_load's key
                    // type, followed by the two strings in write order.
                    int length34 = _hidl_request.readInt32();
                    String key34 = _hidl_request.readString();
                    String value34 = _hidl_request.readString();
                    int result34 = external_key_load(length34, key34, value34);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result34);
                    _hidl_reply.send();
                    break;
                case 35:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // length35 likewise carries the key type sent by Proxy.external_key_dump.
                    int length35 = _hidl_request.readInt32();
                    String key35 = external_key_dump(length35);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(key35);
                    _hidl_reply.send();
                    break;

                case 256067662 /* interfaceChain */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    ArrayList<String> _hidl_out_descriptors = interfaceChain();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeStringVector(_hidl_out_descriptors);
                    _hidl_reply.send();
                    break;
                }

                case 256131655 /* debug */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    NativeHandle fd = _hidl_request.readNativeHandle();
                    ArrayList<String> options = _hidl_request.readStringVector();
                    debug(fd, options);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.send();
                    break;
                }

                case 256136003 /* interfaceDescriptor */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    String _hidl_out_descriptor = interfaceDescriptor();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_descriptor);
                    _hidl_reply.send();
                    break;
                }

                case 256398152 /* getHashChain */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    ArrayList<byte[/* 32 */]> _hidl_out_hashchain = getHashChain();
                    _hidl_reply.writeStatus(0);
                    // Builds the same 16-byte vector header that the Proxy parses: the element
                    // count at offset 8, mOwnsBuffer set to false at offset 12, and the element
                    // buffer attached at offset 0.
                    HwBlob _hidl_blob = new HwBlob(16 /* size */);
                    {
                        int _hidl_vec_size = _hidl_out_hashchain.size();
                        _hidl_blob.putInt32(0 /* offset */ + 8 /* offsetof(hidl_vec<hidl_array<uint8_t, 32>>, mSize) */, _hidl_vec_size);
                        _hidl_blob.putBool(0 /* offset */ + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
                        // Example: four hashes give a 128-byte child blob, with element i stored
                        // at offset i * 32.
                        HwBlob childBlob = new HwBlob(_hidl_vec_size * 32);
                        {
                            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                                long _hidl_array_offset_1 = _hidl_index_0 * 32;
                                byte[] _hidl_array_item_1 = _hidl_out_hashchain.get(_hidl_index_0);
                                // Every element must be exactly 32 bytes. A null or wrong-length
                                // entry throws IllegalArgumentException after the status has been
                                // written but before anything is sent.
                                if (_hidl_array_item_1 == null || _hidl_array_item_1.length != 32) {
                                    throw new IllegalArgumentException("Array element is not of the expected length");
                                }

                                childBlob.putInt8Array(_hidl_array_offset_1, _hidl_array_item_1);
                            }
                        }
                        _hidl_blob.putBlob(0 /* offset */ + 0 /* offsetof(hidl_vec<hidl_array<uint8_t, 32>>, mBuffer) */, childBlob);
                    }
                    _hidl_reply.writeBuffer(_hidl_blob);

                    _hidl_reply.send();
                    break;
                }

                case 256462420 /* setHALInstrumentation */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    // One-way call: nothing is written or sent back, matching Proxy's flag 1.
                    setHALInstrumentation();
                    break;
                }

                case 256921159 /* ping */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    ping();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.send();
                    break;
                }

                case 257049926 /* getDebugInfo */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    DebugInfo _hidl_out_info = getDebugInfo();
                    _hidl_reply.writeStatus(0);
                    // writeToParcel produces the layout that Proxy's readFromParcel expects.
                    _hidl_out_info.writeToParcel(_hidl_reply);
                    _hidl_reply.send();
                    break;
                }

                case 257120595 /* notifySyspropsChanged */:
                {
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");

                    // Also one-way, so, as with case 256462420, no status or reply follows.
                    notifySyspropsChanged();
                    break;
                }

            }
        }
    }

    /**
     * The three callback interfaces share one shape, an int result plus a byte reply. Proxy calls
     * onValues once per request, and on the Stub side each call writes and sends the reply.
     */
    @FunctionalInterface
    public interface enrollV2Callback {
        public void onValues(int result, ArrayList<Byte> reply);
    }

    @FunctionalInterface
    public interface runTaCmdCallback {
        public void onValues(int result, ArrayList<Byte> reply);
    }

    @FunctionalInterface
    public interface runExternalCmdCallback {
        public void onValues(int result, ArrayList<Byte> reply);
    }
}
