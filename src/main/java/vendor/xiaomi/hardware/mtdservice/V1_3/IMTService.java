/*
 * Declares version 1.3 of a HIDL service interface and both ends of its binder transport. The
 * client Proxy turns each method into a numbered HwBinder transaction, and the server Stub's
 * onTransact turns those transactions back into calls on a subclass. Each request starts with an
 * interface token that names the version where the method first appears, followed by its arguments
 * in a fixed order. The receiver checks that token, reads the arguments in the same order, then
 * writes a zero status and the results. The Proxy sends codes 1 to 30 and the base IBase codes
 * itself, and passes the other inherited 1.2 calls to the 1.2 proxy over the same binder.
 */
package vendor.xiaomi.hardware.mtdservice.V1_3;

import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;

import android.hidl.base.V1_0.DebugInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public interface IMTService extends vendor.xiaomi.hardware.mtdservice.V1_2.IMTService {
    /**
     * Descriptor for this version. It is the token written ahead of codes 26 to 30, the first
     * entry of Stub.interfaceChain, and the value of Stub.interfaceDescriptor. It is also the only
     * descriptor for which Stub.queryLocalInterface answers with itself.
     */
    public static final String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.3::IMTService";

    @Override
    IHwBinder asBinder();

    @Override
    void debug(NativeHandle nativeHandle, ArrayList<String> options) throws RemoteException;

    /**
     * Sent as code 30 with the id as a single int32. The reply carries one bool, and no other
     * method in this interface returns a bool over the wire.
     */
    boolean external_id_load(int id) throws RemoteException;

    @Override
    DebugInfo getDebugInfo() throws RemoteException;

    @Override
    ArrayList<byte[]> getHashChain() throws RemoteException;

    /**
     * Sent as code 29 with no arguments; the reply is one string.
     */
    String getTAVersion() throws RemoteException;

    /**
     * Sent as code 26 with no arguments; the reply is one int32.
     */
    int get_device_rmpb_counter() throws RemoteException;

    /**
     * Sent as code 28 with no arguments; the reply is an int32 vector rather than a single value.
     */
    ArrayList<Integer> get_device_secure_status() throws RemoteException;

    @Override
    ArrayList<String> interfaceChain() throws RemoteException;

    @Override
    String interfaceDescriptor() throws RemoteException;

    @Override
    boolean linkToDeath(IHwBinder.DeathRecipient deathRecipient, long cookie) throws RemoteException;

    @Override
    void notifySyspropsChanged() throws RemoteException;

    @Override
    void ping() throws RemoteException;

    /**
     * Sent as code 27 with no arguments; the reply is one int32.
     */
    int refreash_device_rpmb_status() throws RemoteException;

    @Override
    void setHALInstrumentation() throws RemoteException;

    @Override
    boolean unlinkToDeath(IHwBinder.DeathRecipient deathRecipient) throws RemoteException;

    /**
     * Client side of the interface. It wraps a remote binder and implements each method either by
     * marshalling into an HwParcel, calling transact and unmarshalling the reply, or by handing
     * the call to a 1.2 proxy. It keeps no state besides the binder.
     */
    public static final class Proxy implements IMTService {
        /**
         * The only field. It is set once in the constructor and used by every call, including
         * those forwarded through v12().
         */
        private IHwBinder mRemote;

        public Proxy(IHwBinder remote) {
            // Throws NullPointerException up front, so later calls can use mRemote without a null
            // check.
            Objects.requireNonNull(remote);
            this.mRemote = remote;
        }

        @Override
        public IHwBinder asBinder() {
            // Returns the wrapped binder itself; hashCode is taken from it.
            return this.mRemote;
        }

        // The 1.2 calls below keep the 1.2 codes and token, so they go through the 1.2 proxy.
        private vendor.xiaomi.hardware.mtdservice.V1_2.IMTService v12() {
            // A fresh 1.2 proxy is built around the same mRemote on each forwarded call, so
            // nothing is cached between calls.
            return new vendor.xiaomi.hardware.mtdservice.V1_2.IMTService.Proxy(this.mRemote);
        }

        @Override
        public int getWhitelistVersion() throws RemoteException {
            // Forwarded unchanged; a RemoteException from the 1.2 proxy propagates to the caller.
            return v12().getWhitelistVersion();
        }

        @Override
        public boolean checkPermission(ArrayList<Byte> packageName, ArrayList<Byte> signStr) throws RemoteException {
            // Both byte lists are handed on as given, and their wire encoding is left to the 1.2
            // proxy.
            return v12().checkPermission(packageName, signStr);
        }

        @Override
        public int unInstallTa(int processId, ArrayList<Byte> packageName) throws RemoteException {
            // The process id and package bytes are passed through in the same order as the
            // parameters.
            return v12().unInstallTa(processId, packageName);
        }

        @Override
        public int installTa(int processId, ArrayList<Byte> packageName, ArrayList<Byte> data) throws RemoteException {
            // Three arguments are passed through, with the data bytes last.
            return v12().installTa(processId, packageName, data);
        }

        @Override
        public int loadTa(int processId, ArrayList<Byte> packageName) throws RemoteException {
            // Same argument pair as unInstallTa, forwarded to the matching 1.2 method.
            return v12().loadTa(processId, packageName);
        }

        @Override
        public int unloadTa(int processId, ArrayList<Byte> packageName) throws RemoteException {
            // Forwarded like loadTa, with the same two arguments.
            return v12().unloadTa(processId, packageName);
        }

        @Override
        public int updateWhitelist(int length, ArrayList<Byte> data) throws RemoteException {
            // The length and the data list are passed separately, exactly as received.
            return v12().updateWhitelist(length, data);
        }

        @Override
        public void enrollV2(int flag, ArrayList<Byte> data, ArrayList<Byte> extraData, enrollV2Callback callback) throws RemoteException {
            // Returns nothing itself; any results reach the caller only through the callback
            // passed along.
            v12().enrollV2(flag, data, extraData, callback);
        }

        @Override
        public void runExternalCmd(int cmdId, ArrayList<Byte> cmdData, int cmdParam, ArrayList<Byte> cmdExtra, runExternalCmdCallback callback) throws RemoteException {
            // All five arguments, including the callback, go to the 1.2 proxy in parameter order.
            v12().runExternalCmd(cmdId, cmdData, cmdParam, cmdExtra, callback);
        }

        @Override
        public void runTaCmd(int taId, ArrayList<Byte> taName, ArrayList<Byte> cmdData, runTaCmdCallback callback) throws RemoteException {
            // Results again arrive only through the callback, not as a return value.
            v12().runTaCmd(taId, taName, cmdData, callback);
        }

        @Override
        public String toString() {
            try {
                // Asks the remote for its descriptor, so toString makes a binder call. If that
                // call throws RemoteException, the fixed text below is returned instead.
                return interfaceDescriptor() + "@Proxy";
            } catch (RemoteException e) {
                // Names the 1.3 descriptor so the fallback still identifies the interface.
                return "[class or subclass of vendor.xiaomi.hardware.mtdservice@1.3::IMTService]@Proxy";
            }
        }

        @Override
        public final boolean equals(Object other) {
            // Equality is decided by HidlSupport.interfacesEqual. The method is final, so
            // subclasses cannot change it.
            return HidlSupport.interfacesEqual(this, other);
        }

        @Override
        public final int hashCode() {
            // Uses the binder's hash, so proxies built over the same binder object hash alike.
            return asBinder().hashCode();
        }

        /**
         * Code 1 under the 1.0 token, with no arguments. Each numbered method below has the same
         * shape: write the token and the arguments, transact with flag 0 so the call waits for a
         * reply, verify the status, free the request, then read the results in the order the Stub
         * wrote them.
         */
        @Override
        public String getFid() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            // The token must match what the Stub enforces for this code. Stub case 1 enforces the
            // 1.0 descriptor, so a different token makes the callee reject the request.
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                // Blocks until the remote has written its reply into hidl_reply.
                this.mRemote.transact(1, hidl_request, hidl_reply, 0);
                // Throws if the reply status is not success, before any result is read, so a
                // failed call never returns a partly read value.
                hidl_reply.verifySuccess();
                // Temporary storage held by the request is freed once the transaction has finished
                // and its status has been checked.
                hidl_request.releaseTemporaryStorage();
                // The string is read before the finally block releases the reply. It is a Java
                // object and outlives the parcel.
                return hidl_reply.readString();
            } finally {
                // Runs on success and on any exception, so the reply parcel is released on both
                // paths.
                hidl_reply.release();
            }
        }

        /**
         * Code 2: the int32 type is written first, then the string. Stub case 2 reads them in that
         * order, so the two sides must keep the same sequence.
         */
        @Override
        public String eccSign(int type, String data) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            hidl_request.writeInt32(type);
            hidl_request.writeString(data);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(2, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 3: data and then extraData as two strings; the result is one int32.
         */
        @Override
        public int reload(String data, String extraData) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            hidl_request.writeString(data);
            hidl_request.writeString(extraData);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(3, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 4: unlike eccSign, the string comes before the int32, and the Stub reads them in
         * that order.
         */
        @Override
        public String enroll(String data, int type) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            hidl_request.writeString(data);
            hidl_request.writeInt32(type);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(4, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 5; nothing is sent besides the token, and one int32 comes back.
         */
        @Override
        public int ifaa_key_get_version() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(5, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 6; the reply is a single string.
         */
        @Override
        public String ifaa_key_prepare() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(6, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 7 uses the same layout as reload, two strings in and one int32 out. Only the code
         * differs, and that is what makes the Stub dispatch to ifaa_key_load.
         */
        @Override
        public int ifaa_key_load(String data, String extraData) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            hidl_request.writeString(data);
            hidl_request.writeString(extraData);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(7, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 8, shaped like ifaa_key_get_version but under its own code.
         */
        @Override
        public int fido_key_get_version() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(8, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 9; the reply string is read before the reply is released.
         */
        @Override
        public String fido_key_prepare() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(9, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 10: data is written before extraData. The order matters because the Stub reads both
         * with readString and cannot tell them apart by type.
         */
        @Override
        public int fido_key_load(String data, String extraData) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            hidl_request.writeString(data);
            hidl_request.writeString(extraData);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(10, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 11, with no arguments and one string back.
         */
        @Override
        public String soter_generate() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(11, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 12; it returns the int32 the Stub writes right after the status.
         */
        @Override
        public int soter_get_state() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(12, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 13: nothing is read from the reply, but verifySuccess still runs, so a failing call
         * throws even though the method returns void.
         */
        @Override
        public void soter_set_state(int state) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            hidl_request.writeInt32(state);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(13, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 14, the first call under the 1.1 token. The results are not returned. onValues
         * receives the int32 and the byte vector on the calling thread, before the reply is
         * released.
         */
        @Override
        public void persist_read(int keyLen, String key, vendor.xiaomi.hardware.mtdservice.V1_1.IMTService.persist_readCallback callback) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
            hidl_request.writeInt32(keyLen);
            hidl_request.writeString(key);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(14, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                // Arguments are evaluated left to right, so the int32 is read before the byte
                // vector. This matches Stub case 14, which writes them in that order.
                callback.onValues(hidl_reply.readInt32(), hidl_reply.readInt8Vector());
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 15 sends four fields in order: keyLen, key, the value bytes, then valueLen. The
         * Stub reads them back in the same order into locals.
         */
        @Override
        public int persist_write(int keyLen, String key, ArrayList<Byte> value, int valueLen) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
            hidl_request.writeInt32(keyLen);
            hidl_request.writeString(key);
            // The byte list travels as an int8 vector, which carries its own size, separate from
            // the valueLen int written next.
            hidl_request.writeInt8Vector(value);
            hidl_request.writeInt32(valueLen);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(15, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 16: keyLen and key, the same leading pair that persist_read and persist_write send.
         */
        @Override
        public int persist_remove(int keyLen, String key) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
            hidl_request.writeInt32(keyLen);
            hidl_request.writeString(key);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(16, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 17, the last call sent under the 1.1 token; one string comes back.
         */
        @Override
        public String ifaa_key_dump() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(17, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 18, the first code sent under the 1.2 token; one int32 comes back.
         */
        @Override
        public int widevine_get_version() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(18, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 19, with no arguments and a string reply.
         */
        @Override
        public String widevine_prepare() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(19, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 20: two strings in the same order as reload, and one int32 back.
         */
        @Override
        public int widevine_load(String data, String extraData) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            hidl_request.writeString(data);
            hidl_request.writeString(extraData);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(20, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 21, with no arguments and a string reply.
         */
        @Override
        public String widevine_dump() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(21, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 22 takes keyType as its only argument. Codes 22 to 25 all send keyType first.
         */
        @Override
        public int external_key_version(int keyType) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            hidl_request.writeInt32(keyType);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(22, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 23; Stub case 23 passes the int32 straight to external_key_prepare.
         */
        @Override
        public String external_key_prepare(int keyType) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            hidl_request.writeInt32(keyType);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(23, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 24 writes keyType, then data, then extraData. Stub case 24 reads them in that order
         * as left-to-right arguments.
         */
        @Override
        public int external_key_load(int keyType, String data, String extraData) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            hidl_request.writeInt32(keyType);
            hidl_request.writeString(data);
            hidl_request.writeString(extraData);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(24, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 25; one int32 goes in and one string comes out.
         */
        @Override
        public String external_key_dump(int keyType) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
            hidl_request.writeInt32(keyType);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(25, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 26 is the first of the five calls sent under the 1.3 token, which Stub cases 26 to
         * 30 enforce through kInterfaceName.
         */
        @Override
        public int get_device_rmpb_counter() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.3::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(26, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 27, with no arguments and an int32 reply.
         */
        @Override
        public int refreash_device_rpmb_status() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.3::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(27, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 28: the reply is read as one whole int32 vector, matching writeInt32Vector in Stub
         * case 28.
         */
        @Override
        public ArrayList<Integer> get_device_secure_status() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.3::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(28, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readInt32Vector();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 29, with no arguments and a string reply.
         */
        @Override
        public String getTAVersion() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.3::IMTService");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(29, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Code 30 is the only call here whose result is read with readBool, matching writeBool in
         * Stub case 30.
         */
        @Override
        public boolean external_id_load(int id) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.3::IMTService");
            hidl_request.writeInt32(id);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(30, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readBool();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Base call under the IBase token with its own code. The DebugInfo is filled in place by
         * readFromParcel, mirroring writeToParcel on the Stub side.
         */
        @Override
        public DebugInfo getDebugInfo() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(257049926, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                DebugInfo _hidl_out_info = new DebugInfo();
                _hidl_out_info.readFromParcel(hidl_reply);
                return _hidl_out_info;
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Passes flag 1 instead of 0 and neither verifies nor reads the reply. The Stub's handler
         * for this code writes no status and sends nothing back.
         */
        @Override
        public void notifySyspropsChanged() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(257120595, hidl_request, hidl_reply, 1);
                hidl_request.releaseTemporaryStorage();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Writes the native handle before the option list, the order the Stub reads them. The call
         * still waits for a status even though nothing is returned.
         */
        @Override
        public void debug(NativeHandle fd, ArrayList<String> options) throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            hidl_request.writeNativeHandle(fd);
            hidl_request.writeStringVector(options);
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(256131655, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Reads a vector of fixed 32-byte arrays. A plain vector read cannot express that element
         * type, so the raw buffer layout is walked by hand.
         */
        @Override
        public ArrayList<byte[]> getHashChain() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(256398152, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                ArrayList<byte[]> _hidl_out_hashchain = new ArrayList<>();
                // The 16-byte vector header. On the Stub side the element buffer is attached at
                // offset 0 and the count is stored at offset 8.
                HwBlob _hidl_blob = hidl_reply.readBuffer(16);
                int _hidl_vec_size = _hidl_blob.getInt32(8);
                // The element data is one embedded buffer of count × 32 bytes, linked to offset 0
                // of the header; five entries give 160 bytes.
                HwBlob childBlob = hidl_reply.readEmbeddedBuffer((long) (_hidl_vec_size * 32), _hidl_blob.handle(), 0, true);
                _hidl_out_hashchain.clear();
                for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
                    byte[] _hidl_vec_element = new byte[32];
                    // Element i starts at byte i × 32, so entry 2 is copied from offsets 64 to 95.
                    childBlob.copyToInt8Array((long) (_hidl_index_0 * 32), _hidl_vec_element, 32);
                    _hidl_out_hashchain.add(_hidl_vec_element);
                }
                return _hidl_out_hashchain;
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Like notifySyspropsChanged, this uses flag 1 and reads no reply.
         */
        @Override
        public void setHALInstrumentation() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(256462420, hidl_request, hidl_reply, 1);
                hidl_request.releaseTemporaryStorage();
            } finally {
                hidl_reply.release();
            }
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException {
            // Registers directly on the binder without any transaction; the cookie is handed back
            // to the recipient when the death notice arrives.
            return this.mRemote.linkToDeath(recipient, cookie);
        }

        /**
         * A round trip with no data. It throws through transact or verifySuccess if the remote
         * does not answer with success.
         */
        @Override
        public void ping() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(256921159, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Asks the remote for its descriptor string; toString relies on this call.
         */
        @Override
        public String interfaceDescriptor() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(256136003, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readString();
            } finally {
                hidl_reply.release();
            }
        }

        /**
         * Returns the remote's descriptor list. For a Stub from this file that list has five
         * names, newest first.
         */
        @Override
        public ArrayList<String> interfaceChain() throws RemoteException {
            HwParcel hidl_request = new HwParcel();
            hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel hidl_reply = new HwParcel();
            try {
                this.mRemote.transact(256067662, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                return hidl_reply.readStringVector();
            } finally {
                hidl_reply.release();
            }
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException {
            // Removes the recipient from the binder itself, with no transaction.
            return this.mRemote.unlinkToDeath(recipient);
        }
    }

    /**
     * Server side of the interface. A subclass supplies the service methods, and incoming
     * transactions reach them through onTransact. As an HwBinder it is its own binder, and the
     * base methods below are answered locally without any transaction.
     */
    public static abstract class Stub extends HwBinder implements IMTService {
        @Override
        public IHwBinder asBinder() {
            // The Stub is its own binder, so asBinder returns this and not a wrapped object.
            return this;
        }

        @Override
        public final ArrayList<String> interfaceChain() {
            // Five descriptors from 1.3 down to the base, in that order. The method is final, so
            // every subclass reports the same chain, and a new list is built on each call.
            return new ArrayList<>(Arrays.asList(IMTService.kInterfaceName, "vendor.xiaomi.hardware.mtdservice@1.2::IMTService", "vendor.xiaomi.hardware.mtdservice@1.1::IMTService", "vendor.xiaomi.hardware.mtdservice@1.0::IMTService", "android.hidl.base@1.0::IBase"));
        }

        /**
         * Empty and not final, so a subclass may override it. As it stands, the base debug code
         * still replies with status 0.
         */
        @Override
        public void debug(NativeHandle fd, ArrayList<String> options) {
        }

        @Override
        public final String interfaceDescriptor() {
            // Returns the local constant, so unlike the Proxy version it makes no binder call and
            // cannot throw RemoteException.
            return IMTService.kInterfaceName;
        }

        @Override
        public final ArrayList<byte[]> getHashChain() {
            // Five fixed 32-byte entries, the same count as the names interfaceChain returns. The
            // onTransact handler checks each entry's length before sending.
            return new ArrayList<>(Arrays.asList(new byte[]{-96, 40, 33, -77, -28, 71, 99, -112, 83, -31, 120, 111, 52, -37, -47, -99, 28, -66, -90, 60, -119, -2, -74, -29, -42, 34, 51, -98, -14, -113, -38, 88}, new byte[]{11, -34, -114, -72, -29, 105, -91, -117, -32, 52, 111, -121, 118, 38, 47, -128, Byte.MAX_VALUE, -57, -2, 55, 121, -125, 7, -49, 40, -21, 53, 22, -76, -70, 108, -24}, new byte[]{-20, 77, Byte.MAX_VALUE, 48, -82, -85, -22, -81, 124, -113, -85, 47, 65, 81, -31, -59, -3, -89, 21, -16, -104, -90, 76, 41, 48, 30, 90, 25, 15, -48, 70, -101}, new byte[]{-107, -59, 87, 103, -87, -59, 53, 99, -43, -119, 22, 10, -6, 101, 24, -45, -85, -117, 22, -121, -64, -53, -94, 15, 37, 99, -10, -87, -70, -24, 112, -64}, new byte[]{-20, Byte.MAX_VALUE, -41, -98, -48, 45, -6, -123, -68, 73, -108, 38, -83, -82, 62, -66, 35, -17, 5, 36, -13, -51, 105, 87, 19, -109, 36, -72, 59, 24, -54, 76}));
        }

        /**
         * Empty and final; it is reached through a one-way base code and sends no reply.
         */
        @Override
        public final void setHALInstrumentation() {
        }

        @Override
        public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // Returns true without storing the recipient, so no death notice is ever delivered
            // through this method.
            return true;
        }

        /**
         * Empty. A call reaching it through onTransact gets status 0 back, and that is the whole
         * answer.
         */
        @Override
        public final void ping() {
        }

        @Override
        public final DebugInfo getDebugInfo() {
            // pid comes from HidlSupport.getPidIfSharable; ptr and arch are set to 0.
            DebugInfo info = new DebugInfo();
            info.pid = HidlSupport.getPidIfSharable();
            info.ptr = 0;
            info.arch = 0;
            return info;
        }

        @Override
        public final void notifySyspropsChanged() {
            // Calls HwBinder.enableInstrumentation. It is reached through a one-way code, so no
            // reply is sent.
            HwBinder.enableInstrumentation();
        }

        @Override
        public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            // Returns true with nothing to remove, matching linkToDeath, which stores nothing.
            return true;
        }

        /**
         * Dispatches on the transaction code. For each code it enforces the token the Proxy wrote,
         * reads the arguments in the written order and calls the subclass method. It then writes
         * status 0 and the results and sends the reply. A code outside 1 to 30 and the base set
         * returns with nothing written.
         */
        @Override
        public void onTransact(int _hidl_code, HwParcel _hidl_request, HwParcel _hidl_reply, int _hidl_flags) throws RemoteException {
            switch (_hidl_code) {
                case 1:
                    // The request token is checked against the 1.0 descriptor before anything is
                    // read. Codes 1 to 13 all check against that descriptor.
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    String _hidl_out_fid = getFid();
                    // Status 0 is written before the results, so the Proxy's verifySuccess passes
                    // and its reads start at the first result.
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_fid);
                    // send transmits the reply, and each two-way case ends with it.
                    _hidl_reply.send();
                    return;
                case 2:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    // Arguments are evaluated left to right, so the int32 is read before the
                    // string, the order eccSign writes them.
                    String _hidl_out_extra = eccSign(_hidl_request.readInt32(), _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra);
                    _hidl_reply.send();
                    return;
                case 3:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    // Both strings are read in the order reload writes them, with data before extraData.
                    int _hidl_out_res = reload(_hidl_request.readString(), _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_res);
                    _hidl_reply.send();
                    return;
                case 4:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    // Here the string is read before the int32, following the write order in
                    // enroll.
                    String _hidl_out_extra2 = enroll(_hidl_request.readString(), _hidl_request.readInt32());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra2);
                    _hidl_reply.send();
                    return;
                case 5:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    int _hidl_out_version = ifaa_key_get_version();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_version);
                    _hidl_reply.send();
                    return;
                case 6:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    String _hidl_out_extra3 = ifaa_key_prepare();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra3);
                    _hidl_reply.send();
                    return;
                case 7:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    // Two strings, data then extraData, as in case 3.
                    int _hidl_out_value = ifaa_key_load(_hidl_request.readString(), _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_value);
                    _hidl_reply.send();
                    return;
                case 8:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    int _hidl_out_version2 = fido_key_get_version();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_version2);
                    _hidl_reply.send();
                    return;
                case 9:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    String _hidl_out_extra4 = fido_key_prepare();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra4);
                    _hidl_reply.send();
                    return;
                case 10:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    // Same two-string read as case 7, dispatched to fido_key_load.
                    int _hidl_out_value2 = fido_key_load(_hidl_request.readString(), _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_value2);
                    _hidl_reply.send();
                    return;
                case 11:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    String _hidl_out_extra5 = soter_generate();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra5);
                    _hidl_reply.send();
                    return;
                case 12:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    int _hidl_out_state = soter_get_state();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_state);
                    _hidl_reply.send();
                    return;
                case 13:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
                    // Void method: only the status goes back, and the Proxy reads nothing after
                    // verifying it.
                    soter_set_state(_hidl_request.readInt32());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.send();
                    return;
                case 14:
                    // Codes 14 to 17 check against the 1.1 descriptor.
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    // keyLen is read into a local before the string is read inside the call,
                    // keeping the int32-then-string order.
                    int readSlot = _hidl_request.readInt32();
                    persist_read(readSlot, _hidl_request.readString(), new vendor.xiaomi.hardware.mtdservice.V1_1.IMTService.persist_readCallback() {
                        @Override
                        public void onValues(int res, ArrayList<Byte> data) {
                            // The reply is written only inside this callback. Status and values
                            // reach the Proxy only if the implementation calls onValues.
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeInt32(res);
                            _hidl_reply.writeInt8Vector(data);
                            _hidl_reply.send();
                        }
                    });
                    return;
                case 15:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    // The four fields are read into locals in the order persist_write writes them:
                    // keyLen, key, value bytes, then the int sent as valueLen.
                    int writeSlot = _hidl_request.readInt32();
                    String key = _hidl_request.readString();
                    ArrayList<Byte> value = _hidl_request.readInt8Vector();
                    // Holds the int the Proxy sends as valueLen; it is passed as the last argument
                    // of persist_write.
                    int mode = _hidl_request.readInt32();
                    int _hidl_out_value3 = persist_write(writeSlot, key, value, mode);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_value3);
                    _hidl_reply.send();
                    return;
                case 16:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    // keyLen is read first, then the key string inside the call, matching
                    // persist_remove's writes.
                    int removeSlot = _hidl_request.readInt32();
                    int _hidl_out_value4 = persist_remove(removeSlot, _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_value4);
                    _hidl_reply.send();
                    return;
                case 17:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.1::IMTService");
                    String _hidl_out_extra6 = ifaa_key_dump();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra6);
                    _hidl_reply.send();
                    return;
                case 18:
                    // Codes 18 to 25 check against the 1.2 descriptor.
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    int _hidl_out_version3 = widevine_get_version();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_version3);
                    _hidl_reply.send();
                    return;
                case 19:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    String _hidl_out_extra7 = widevine_prepare();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra7);
                    _hidl_reply.send();
                    return;
                case 20:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    int _hidl_out_value5 = widevine_load(_hidl_request.readString(), _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_value5);
                    _hidl_reply.send();
                    return;
                case 21:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    String _hidl_out_extra8 = widevine_dump();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra8);
                    _hidl_reply.send();
                    return;
                case 22:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    // The single int32 is keyType, passed straight through.
                    int _hidl_out_version4 = external_key_version(_hidl_request.readInt32());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_version4);
                    _hidl_reply.send();
                    return;
                case 23:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    String _hidl_out_extra9 = external_key_prepare(_hidl_request.readInt32());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra9);
                    _hidl_reply.send();
                    return;
                case 24:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    // keyType, data and extraData are read left to right as arguments, matching
                    // the writes in external_key_load.
                    int _hidl_out_value6 = external_key_load(_hidl_request.readInt32(), _hidl_request.readString(), _hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_value6);
                    _hidl_reply.send();
                    return;
                case 25:
                    _hidl_request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
                    String _hidl_out_extra10 = external_key_dump(_hidl_request.readInt32());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_extra10);
                    _hidl_reply.send();
                    return;
                case 26:
                    // Codes 26 to 30 check against kInterfaceName, the 1.3 descriptor.
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int _hidl_out_rmpbCounter = get_device_rmpb_counter();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_rmpbCounter);
                    _hidl_reply.send();
                    return;
                case 27:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    int _hidl_out_state2 = refreash_device_rpmb_status();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_state2);
                    _hidl_reply.send();
                    return;
                case 28:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    ArrayList<Integer> _hidl_out_secureStatus = get_device_secure_status();
                    _hidl_reply.writeStatus(0);
                    // Written as an int32 vector, which the Proxy reads back with readInt32Vector.
                    _hidl_reply.writeInt32Vector(_hidl_out_secureStatus);
                    _hidl_reply.send();
                    return;
                case 29:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    String _hidl_out_version5 = getTAVersion();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_version5);
                    _hidl_reply.send();
                    return;
                case 30:
                    _hidl_request.enforceInterface(IMTService.kInterfaceName);
                    // The id is read into a local before the call, and the result goes back with
                    // writeBool.
                    int externalId = _hidl_request.readInt32();
                    boolean _hidl_out_res2 = external_id_load(externalId);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeBool(_hidl_out_res2);
                    _hidl_reply.send();
                    return;
                default:
                    // The base codes are handled in a second switch. A code matching neither
                    // switch reaches its default and returns with no reply written.
                    switch (_hidl_code) {
                        case 256067662:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // The chain goes back as a string vector, which the Proxy reads with
                            // readStringVector.
                            ArrayList<String> _hidl_out_descriptors = interfaceChain();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeStringVector(_hidl_out_descriptors);
                            _hidl_reply.send();
                            return;
                        case 256131655:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // The native handle is read before the string list, the order the
                            // Proxy writes them.
                            debug(_hidl_request.readNativeHandle(), _hidl_request.readStringVector());
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.send();
                            return;
                        case 256136003:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // The descriptor comes from the local constant.
                            String _hidl_out_descriptor = interfaceDescriptor();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeString(_hidl_out_descriptor);
                            _hidl_reply.send();
                            return;
                        case 256398152:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ArrayList<byte[]> _hidl_out_hashchain = getHashChain();
                            _hidl_reply.writeStatus(0);
                            // Builds the 16-byte vector header: the child buffer goes at offset 0,
                            // the count at offset 8, and false at offset 12.
                            HwBlob _hidl_blob = new HwBlob(16);
                            int _hidl_vec_size = _hidl_out_hashchain.size();
                            _hidl_blob.putInt32(8, _hidl_vec_size);
                            _hidl_blob.putBool(12, false);
                            // One contiguous buffer of count × 32 bytes; the five built-in entries
                            // need 160 bytes.
                            HwBlob childBlob = new HwBlob(_hidl_vec_size * 32);
                            int _hidl_index_0 = 0;
                            while (_hidl_index_0 < _hidl_vec_size) {
                                // Entry i goes to offset i × 32, so the last of five entries lands
                                // at 128.
                                long _hidl_array_offset_1 = _hidl_index_0 * 32;
                                byte[] _hidl_array_item_1 = _hidl_out_hashchain.get(_hidl_index_0);
                                // Each entry must be exactly 32 bytes. A null or wrong-length
                                // entry throws IllegalArgumentException before send is reached.
                                if (_hidl_array_item_1 == null || _hidl_array_item_1.length != 32) {
                                    throw new IllegalArgumentException("Array element is not of the expected length");
                                }
                                childBlob.putInt8Array(_hidl_array_offset_1, _hidl_array_item_1);
                                _hidl_index_0++;
                            }
                            // The child buffer is attached at offset 0 of the header, where the
                            // Proxy finds it with readEmbeddedBuffer.
                            _hidl_blob.putBlob(0, childBlob);
                            _hidl_reply.writeBuffer(_hidl_blob);
                            _hidl_reply.send();
                            return;
                        case 256462420:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // One-way code: the method runs and nothing is sent back, matching the
                            // Proxy, which reads no reply.
                            setHALInstrumentation();
                            return;
                        case 256921159:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ping();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.send();
                            return;
                        case 257049926:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // The DebugInfo struct is written right after the status, matching
                            // readFromParcel in the Proxy.
                            DebugInfo _hidl_out_info = getDebugInfo();
                            _hidl_reply.writeStatus(0);
                            _hidl_out_info.writeToParcel(_hidl_reply);
                            _hidl_reply.send();
                            return;
                        case 257120595:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // Also one-way, so no status is written and nothing is sent.
                            notifySyspropsChanged();
                            return;
                        default:
                            return;
                    }
            }
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            // Only the exact 1.3 descriptor returns this Stub. The older descriptors in
            // interfaceChain, and null, give null.
            if (IMTService.kInterfaceName.equals(descriptor)) {
                return this;
            }
            return null;
        }

        public void registerAsService(String serviceName) throws RemoteException {
            // Publishes this binder under serviceName through HwBinder.registerService.
            registerService(serviceName);
        }

        @Override
        public String toString() {
            // Built from the local descriptor, so it needs no remote call and has no failure path
            // like the Proxy's toString.
            return interfaceDescriptor() + "@Stub";
        }
    }
}
