/*
 * Defines an interface whose calls travel over hardware binder, with a client side and a server
 * side. Proxy turns each method call into a parcel. It writes an interface token and the
 * arguments, calls transact with a numeric code, then checks the reply status and reads the
 * result. Stub is the receiving end: onTransact maps the same codes back onto the abstract methods
 * a subclass implements and writes the results into the reply. Both sides must agree on every
 * code, on argument order and on the token, since nothing else ties a request to its handler.
 */
package vendor.xiaomi.hardware.mtdservice.V1_0;

import android.hidl.base.V1_0.DebugInfo;
import android.hidl.base.V1_0.IBase;

import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The methods from interfaceDescriptor through unlinkToDeath belong to the base interface. The
 * thirteen methods after them are service calls, each bound to one transaction code from 1 to 13.
 */
public interface IMTService extends IBase {
   /**
    * This descriptor is the token written on every service call and the value
    * Stub.interfaceDescriptor returns; StaticMTservice repeats the same string for its lookups.
    */
   String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.0::IMTService";

   String interfaceDescriptor() throws RemoteException;

   ArrayList<String> interfaceChain() throws RemoteException;

   DebugInfo getDebugInfo() throws RemoteException;

   ArrayList<byte[]> getHashChain() throws RemoteException;

   void notifySyspropsChanged() throws RemoteException;

   void setHALInstrumentation() throws RemoteException;

   boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

   void ping() throws RemoteException;

   boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;

   int ifaa_key_get_version() throws RemoteException;

   String ifaa_key_prepare() throws RemoteException;

   int ifaa_key_load(String first, String second) throws RemoteException;

   int fido_key_get_version() throws RemoteException;

   String fido_key_prepare() throws RemoteException;

   int fido_key_load(String first, String second) throws RemoteException;

   String enroll(String data, int index) throws RemoteException;

   String soter_generate() throws RemoteException;

   String getFid() throws RemoteException;

   String eccSign(int index, String data) throws RemoteException;

   int reload(String first, String second) throws RemoteException;

   int soter_get_state() throws RemoteException;

   void soter_set_state(int state) throws RemoteException;

   @Override
   IHwBinder asBinder();

   /**
    * Client side that wraps a remote binder and holds no other state, so each method is exactly
    * one transaction on that binder.
    */
   public static final class Proxy implements IMTService {
      private IHwBinder mRemote;

      public Proxy(IHwBinder binder) {
         // requireNonNull makes a null binder fail here at construction instead of on the first
         // call.
         this.mRemote = Objects.requireNonNull(binder);
      }

      public IHwBinder asBinder() {
         return this.mRemote;
      }

      public String toString() {
         try {
            // interfaceDescriptor is itself a remote call, so toString can hit a RemoteException;
            // a fixed label is returned when the remote side cannot answer.
            return this.interfaceDescriptor() + "@Proxy";
         } catch (RemoteException e) {
            return "[class or subclass of vendor.xiaomi.hardware.mtdservice@1.0::IMTService]@Proxy";
         }
      }

      public DebugInfo getDebugInfo() throws RemoteException {
         HwParcel request = new HwParcel();
         // Base-interface calls carry the base token rather than this interface's, because the
         // stub enforces the base token for these codes.
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         DebugInfo result;
         try {
            // Flag 0 makes the call wait for a reply, which for this code holds a DebugInfo struct
            // after the status.
            this.mRemote.transact(257049926, request, reply, 0);
            // verifySuccess throws if the remote side wrote a failing status, so the result is
            // only read after a successful reply.
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = new DebugInfo();
            result.readFromParcel(reply);
         } finally {
            // The reply is released in finally so its native memory is freed whether reading
            // succeeds or throws.
            reply.release();
         }

         return result;
      }

      public void debug(NativeHandle fd, ArrayList<String> options) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         // Arguments are written in declaration order: the handle first, then the string vector.
         request.writeNativeHandle(fd);
         request.writeStringVector(options);
         HwParcel reply = new HwParcel();

         try {
            this.mRemote.transact(256131655, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
         } finally {
            reply.release();
         }
      }

      public ArrayList<byte[]> getHashChain() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         ArrayList<byte[]> list;
         try {
            this.mRemote.transact(256398152, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            list = new ArrayList<>();
            // The vector arrives as a 16-byte header in which offset 0 refers to the element data
            // and offset 8 holds the element count, the same layout Stub writes with putBlob(0)
            // and putInt32(8).
            HwBlob buffer = reply.readBuffer(16L);
            int count = buffer.getInt32(8L);
            // The element data is an embedded buffer of count * 32 bytes tied to the header's
            // handle at parent offset 0; for a count of 2 that is 64 bytes.
            HwBlob childBuffer = reply.readEmbeddedBuffer(count * 32, buffer.handle(), 0L, true);
            list.clear();

            // each hash is 32 bytes, stored back to back
            for(int i = 0; i < count; ++i) {
               byte[] hash = new byte[32];
               // Hash i starts at byte i * 32, so with two hashes the second one occupies bytes 32
               // to 63 of the child buffer.
               long offset = (long)(i * 32);

               for(int j = 0; j < 32; ++j) {
                  // Bytes are copied one at a time, each read advancing the offset by one.
                  hash[j] = childBuffer.getInt8(offset);
                  offset += 1L;
               }

               list.add(hash);
            }
         } finally {
            reply.release();
         }

         return list;
      }

      public void setHALInstrumentation() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         try {
            // Flag 1 sends the call one-way, so no reply comes back; that is why there is no
            // verifySuccess and nothing is read.
            this.mRemote.transact(256462420, request, reply, 1);
            request.releaseTemporaryStorage();
         } finally {
            reply.release();
         }

      }

      public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException {
         // Death notification is registered on the wrapped binder itself, with no transaction
         // sent.
         return this.mRemote.linkToDeath(recipient, cookie);
      }

      public void ping() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         try {
            // No data goes either way; the call succeeds when verifySuccess does not throw.
            this.mRemote.transact(256921159, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
         } finally {
            reply.release();
         }

      }

      public String interfaceDescriptor() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         String result;
         try {
            this.mRemote.transact(256136003, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public void notifySyspropsChanged() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         try {
            // One-way like setHALInstrumentation, so the caller does not wait for the remote side
            // to handle the change.
            this.mRemote.transact(257120595, request, reply, 1);
            request.releaseTemporaryStorage();
         } finally {
            reply.release();
         }

      }

      public ArrayList<String> interfaceChain() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel reply = new HwParcel();

         ArrayList<String> result;
         try {
            this.mRemote.transact(256067662, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            // The reply holds the descriptor list as a string vector, which Stub builds with the
            // most derived interface first.
            result = reply.readStringVector();
         } finally {
            reply.release();
         }

         return result;
      }

      public int ifaa_key_get_version() throws RemoteException {
         HwParcel request = new HwParcel();
         // The service calls from here on carry this interface's token, which the stub checks with
         // enforceInterface before reading any argument.
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         int result;
         try {
            // Code 5 must match case 5 in Stub.onTransact. The codes do not follow declaration
            // order, so each method's code is fixed by the stub's switch and not by its position
            // here.
            this.mRemote.transact(5, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            // The int result follows the status word that verifySuccess has already consumed.
            result = reply.readInt32();
         } finally {
            reply.release();
         }

         return result;
      }

      public String ifaa_key_prepare() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         String result;
         try {
            this.mRemote.transact(6, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public int ifaa_key_load(String first, String second) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         // first is written before second and the stub reads them in that order, so swapping the
         // writes would swap the arguments on the far side.
         request.writeString(first);
         request.writeString(second);
         HwParcel reply = new HwParcel();

         int result;
         try {
            this.mRemote.transact(7, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readInt32();
         } finally {
            reply.release();
         }

         return result;
      }

      public int fido_key_get_version() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         int result;
         try {
            this.mRemote.transact(8, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readInt32();
         } finally {
            reply.release();
         }

         return result;
      }

      public String fido_key_prepare() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         String result;
         try {
            this.mRemote.transact(9, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public int fido_key_load(String first, String second) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         request.writeString(first);
         request.writeString(second);
         HwParcel reply = new HwParcel();

         int result;
         try {
            // Same layout as ifaa_key_load, but under code 10, so the stub routes it to
            // fido_key_load.
            this.mRemote.transact(10, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readInt32();
         } finally {
            reply.release();
         }

         return result;
      }

      public String enroll(String data, int index) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         request.writeString(data);
         // Here the string is written before the int, the reverse of eccSign; case 4 in the stub
         // reads in this same order.
         request.writeInt32(index);
         HwParcel reply = new HwParcel();

         String result;
         try {
            // enroll uses code 4 even though it is declared after the fido methods, which use
            // codes 8 to 10.
            this.mRemote.transact(4, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public String soter_generate() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         String result;
         try {
            this.mRemote.transact(11, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public String getFid() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         String result;
         try {
            // Code 1 is the lowest service code, and no arguments follow the token.
            this.mRemote.transact(1, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public String eccSign(int index, String data) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         // The index goes first, then the data string, mirroring the reads in case 2 of the stub.
         request.writeInt32(index);
         request.writeString(data);
         HwParcel reply = new HwParcel();

         String result;
         try {
            this.mRemote.transact(2, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readString();
         } finally {
            reply.release();
         }

         return result;
      }

      public int reload(String first, String second) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         request.writeString(first);
         request.writeString(second);
         HwParcel reply = new HwParcel();

         int result;
         try {
            // Code 3 carries two strings, like the key-load calls, but returns the int written by
            // case 3.
            this.mRemote.transact(3, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readInt32();
         } finally {
            reply.release();
         }

         return result;
      }

      public int soter_get_state() throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         HwParcel reply = new HwParcel();

         int result;
         try {
            this.mRemote.transact(12, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
            result = reply.readInt32();
         } finally {
            reply.release();
         }

         return result;
      }

      public void soter_set_state(int state) throws RemoteException {
         HwParcel request = new HwParcel();
         request.writeInterfaceToken("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
         // The state is the only argument, and the reply carries only a status, so a failure
         // surfaces as the exception from verifySuccess.
         request.writeInt32(state);
         HwParcel reply = new HwParcel();

         try {
            // Unlike the one-way calls, this uses flag 0 and waits for the reply even though
            // nothing is returned.
            this.mRemote.transact(13, request, reply, 0);
            reply.verifySuccess();
            request.releaseTemporaryStorage();
         } finally {
            reply.release();
         }

      }

      public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException {
         // Unlinking goes straight to the wrapped binder, matching linkToDeath.
         return this.mRemote.unlinkToDeath(recipient);
      }
   }

   /**
    * Server side: a subclass supplies the thirteen service methods, while the base-interface
    * methods are final here and answered locally.
    */
   public abstract static class Stub extends HwBinder implements IMTService {
      public IHwBinder asBinder() {
         return this;
      }

      public final DebugInfo getDebugInfo() {
         DebugInfo info = new DebugInfo();
         // pid -1 and ptr 0 are fixed values; the stub reports no process or pointer details of
         // its own.
         info.pid = -1;
         info.ptr = 0L;
         info.arch = 0;
         return info;
      }

      public final void notifySyspropsChanged() {
         // The notification is passed on to the platform's system-property change handling in this
         // process.
         SystemProperties.reportSyspropChanged();
      }

      public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
         // The recipient is not stored; the call only reports true.
         return true;
      }

      public final void ping() {
      }

      public final void setHALInstrumentation() {
      }

      public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
         return true;
      }

      public void registerAsService(String serviceName) throws RemoteException {
         // Registers this binder under serviceName, which StaticMTservice.getService later uses
         // together with the interface descriptor to find it.
         this.registerService(serviceName);
      }

      public String toString() {
         return this.interfaceDescriptor() + "@Stub";
      }

      /**
       * Each case checks the token, reads the arguments in the order Proxy wrote them, calls the
       * subclass method, then writes status 0 and the result before send. Codes other than 1 to 13
       * fall through to the base-interface switch.
       */
      public void onTransact(int code, HwParcel request, HwParcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String fid = this.getFid();
            // Status 0 is written before the result because the Proxy's verifySuccess reads the
            // status first.
            reply.writeStatus(0);
            reply.writeString(fid);
            reply.send();
            break;
         case 2:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            // Int then string, matching the writes in Proxy.eccSign.
            int signIndex = request.readInt32();
            String signData = request.readString();
            String signature = this.eccSign(signIndex, signData);
            reply.writeStatus(0);
            reply.writeString(signature);
            reply.send();
            break;
         case 3:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String reloadFirst = request.readString();
            String reloadSecond = request.readString();
            int reloadResult = this.reload(reloadFirst, reloadSecond);
            reply.writeStatus(0);
            reply.writeInt32(reloadResult);
            reply.send();
            break;
         case 4:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            // String then int, matching the writes in Proxy.enroll.
            String enrollData = request.readString();
            int enrollIndex = request.readInt32();
            String enrollResult = this.enroll(enrollData, enrollIndex);
            reply.writeStatus(0);
            reply.writeString(enrollResult);
            reply.send();
            break;
         case 5:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            int ifaaVersion = this.ifaa_key_get_version();
            reply.writeStatus(0);
            reply.writeInt32(ifaaVersion);
            reply.send();
            break;
         case 6:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String ifaaPrepared = this.ifaa_key_prepare();
            reply.writeStatus(0);
            reply.writeString(ifaaPrepared);
            reply.send();
            break;
         case 7:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String ifaaFirst = request.readString();
            String ifaaSecond = request.readString();
            int ifaaLoadResult = this.ifaa_key_load(ifaaFirst, ifaaSecond);
            reply.writeStatus(0);
            reply.writeInt32(ifaaLoadResult);
            reply.send();
            break;
         case 8:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            int fidoVersion = this.fido_key_get_version();
            reply.writeStatus(0);
            reply.writeInt32(fidoVersion);
            reply.send();
            break;
         case 9:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String fidoPrepared = this.fido_key_prepare();
            reply.writeStatus(0);
            reply.writeString(fidoPrepared);
            reply.send();
            break;
         case 10:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String fidoFirst = request.readString();
            String fidoSecond = request.readString();
            int fidoLoadResult = this.fido_key_load(fidoFirst, fidoSecond);
            reply.writeStatus(0);
            reply.writeInt32(fidoLoadResult);
            reply.send();
            break;
         case 11:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            String soterGenerated = this.soter_generate();
            reply.writeStatus(0);
            reply.writeString(soterGenerated);
            reply.send();
            break;
         case 12:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            int soterState = this.soter_get_state();
            reply.writeStatus(0);
            reply.writeInt32(soterState);
            reply.send();
            break;
         case 13:
            request.enforceInterface("vendor.xiaomi.hardware.mtdservice@1.0::IMTService");
            // The single int argument is passed on, and nothing but a status is returned.
            int newState = request.readInt32();
            this.soter_set_state(newState);
            reply.writeStatus(0);
            reply.send();
            break;
         default:
            // Base-interface codes. A code that matches no case here writes nothing to the reply.
            switch(code) {
            case 256067662:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               ArrayList<String> chain = this.interfaceChain();
               reply.writeStatus(0);
               reply.writeStringVector(chain);
               reply.send();
               break;
            case 256131655:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               reply.writeStatus(0);
               reply.send();
               break;
            case 256136003:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               String descriptor = this.interfaceDescriptor();
               reply.writeStatus(0);
               reply.writeString(descriptor);
               reply.send();
               break;
            case 256398152:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               ArrayList<byte[]> hashChain = this.getHashChain();
               reply.writeStatus(0);
               // Builds the vector header the Proxy parses: the element data at offset 0, the
               // count at offset 8 and false at offset 12.
               HwBlob blob = new HwBlob(16);
               int size = hashChain.size();
               blob.putInt32(8L, size);
               blob.putBool(12L, false);
               // One contiguous child blob of size * 32 bytes. The inner loop reads indexes 0 to
               // 31 of every array, so an array shorter than 32 bytes throws and any bytes past 32
               // are dropped.
               HwBlob childBlob = new HwBlob(size * 32);

               // each hash is 32 bytes, stored back to back
               for(int i = 0; i < size; ++i) {
                  long offset = (long)(i * 32);

                  for(int j = 0; j < 32; ++j) {
                     // Element j of hash i lands at byte i * 32 + j; for i = 1 and j = 0 that is
                     // byte 32.
                     childBlob.putInt8(offset, hashChain.get(i)[j]);
                     offset += 1L;
                  }
               }

               // putBlob links the child at offset 0 so that writeBuffer sends the header and the
               // element data together.
               blob.putBlob(0L, childBlob);
               reply.writeBuffer(blob);
               reply.send();
               break;
            case 256462420:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               // One-way code, so neither a status nor a reply is written.
               this.setHALInstrumentation();
               break;
            case 256921159:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               this.ping();
               reply.writeStatus(0);
               reply.send();
               break;
            case 257049926:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               DebugInfo debugInfo = this.getDebugInfo();
               reply.writeStatus(0);
               // DebugInfo writes its own fields after the status, in the layout
               // Proxy.getDebugInfo reads with readFromParcel.
               debugInfo.writeToParcel(reply);
               reply.send();
               break;
            // Also one-way, so no reply is sent after the notification.
            case 257120595:
               request.enforceInterface("android.hidl.base@1.0::IBase");
               this.notifySyspropsChanged();
            }
         }

      }

      public final String interfaceDescriptor() {
         // The same string as kInterfaceName; queryLocalInterface and StaticMTservice compare
         // against it.
         return "vendor.xiaomi.hardware.mtdservice@1.0::IMTService";
      }

      public final ArrayList<String> interfaceChain() {
         // Most derived first, then the base. StaticMTservice accepts a remote binder only if this
         // list contains the service descriptor.
         return new ArrayList<>(Arrays.asList("vendor.xiaomi.hardware.mtdservice@1.0::IMTService", "android.hidl.base@1.0::IBase"));
      }

      public IHwInterface queryLocalInterface(String descriptor) {
         // Returning this for a matching descriptor lets StaticMTservice.asInterface use the stub
         // directly in its own process instead of wrapping it in a Proxy; any other descriptor
         // gives null.
         return "vendor.xiaomi.hardware.mtdservice@1.0::IMTService".equals(descriptor) ? this : null;
      }

      public final ArrayList<byte[]> getHashChain() {
         // Two 32-byte arrays, as many as interfaceChain has entries; the send path in onTransact
         // needs each array to be exactly 32 bytes.
         return new ArrayList<>(Arrays.asList(new byte[]{-107, -59, 87, 103, -87, -59, 53, 99, -43, -119, 22, 10, -6, 101, 24, -45, -85, -117, 22, -121, -64, -53, -94, 15, 37, 99, -10, -87, -70, -24, 112, -64}, new byte[]{-67, -38, -74, 24, 77, 122, 52, 109, -90, -96, 125, -64, -126, -116, -15, -102, 105, 111, 76, -86, 54, 17, -59, 31, 46, 20, 86, 90, 20, -76, 15, -39}));
      }
   }
}
