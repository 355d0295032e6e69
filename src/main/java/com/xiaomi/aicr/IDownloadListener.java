/*
 * Defines a Binder interface for controlling one remote download: start it with a descriptor,
 * version and callback, pause, resume, cancel, and query its loading, paused and canceled state.
 * Callers turn an IBinder into an IDownloadListener through Stub.asInterface, which returns the
 * local object when it lives in the same process and a Proxy otherwise. Each Proxy method writes
 * the interface token and its arguments into a Parcel, sends a numbered transaction and reads back
 * an exception marker and any result. Stub.onTransact on the serving side reads the same fields in
 * the same order and calls the matching method, while Default does nothing and answers false.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadListener extends IInterface {
   /**
    * Interface token that every Proxy call writes and Stub.onTransact checks. The same text is
    * repeated as a literal in Stub and Proxy, so all copies must change together or
    * enforceInterface rejects each call.
    */
   String DESCRIPTOR = "com.xiaomi.aicr.IDownloadListener";

   void cancelDownload() throws RemoteException;

   /**
    * Sent as transaction 4. Descriptor and version travel as strings and the callback as a strong
    * binder, so the serving side can call back into the caller's process.
    */
   void download(String descriptor, String version, IDownloadCallback callback) throws RemoteException;

   /**
    * The three queries travel as an int, 1 for true and 0 for false, and the Proxy treats any
    * nonzero value as true.
    */
   boolean isCanceled() throws RemoteException;

   boolean isLoading() throws RemoteException;

   boolean isPaused() throws RemoteException;

   void pauseDownload() throws RemoteException;

   void resumeDownload() throws RemoteException;

   void setCanceled() throws RemoteException;

   /**
    * Serving side: a subclass implements the eight methods. The constructor's attachInterface
    * registers this object under the descriptor, so queryLocalInterface can hand it straight back
    * to callers in the same process.
    */
   public abstract static class Stub extends Binder implements IDownloadListener {
      /**
       * Transaction codes shared with Proxy. Each Proxy method passes the same number to transact
       * and onTransact switches on it, so renumbering only one side routes calls to the wrong
       * method. For example, pauseDownload is 1 and download is 4.
       */
      static final int TRANSACTION_cancelDownload = 3;
      static final int TRANSACTION_download = 4;
      static final int TRANSACTION_isCanceled = 7;
      static final int TRANSACTION_isLoading = 5;
      static final int TRANSACTION_isPaused = 6;
      static final int TRANSACTION_pauseDownload = 1;
      static final int TRANSACTION_resumeDownload = 2;
      static final int TRANSACTION_setCanceled = 8;

      public Stub() {
         this.attachInterface(this, "com.xiaomi.aicr.IDownloadListener");
      }

      /**
       * Returns null for a null binder. When the binder is a Stub in this process, calls run on it
       * directly with no parceling; otherwise a Proxy wraps the binder.
       */
      public static IDownloadListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.xiaomi.aicr.IDownloadListener");
            return (localInterface != null && localInterface instanceof IDownloadListener ? (IDownloadListener)localInterface : new Proxy(binder));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only user-defined codes carry an interface token, so system codes such as
         // INTERFACE_TRANSACTION skip the check. On a token mismatch enforceInterface throws
         // instead of running a method.
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.xiaomi.aicr.IDownloadListener");
         }

         switch(code) {
         case 1:
            this.pauseDownload();
            reply.writeNoException();
            return true;
         case 2:
            this.resumeDownload();
            reply.writeNoException();
            return true;
         case 3:
            this.cancelDownload();
            reply.writeNoException();
            return true;
         case 4:
            // Reads the fields in the order Proxy.download writes them: descriptor, then version,
            // then the callback binder. asInterface turns that binder into a local object or a
            // proxy.
            this.download(data.readString(), data.readString(), com.xiaomi.aicr.IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case 5: {
            // writeNoException comes before the int, because the Proxy calls readException before
            // readInt.
            int loading = this.isLoading() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(loading);
            return true;
         }
         case 6: {
            int paused = this.isPaused() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(paused);
            return true;
         }
         case 7: {
            int canceled = this.isCanceled() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(canceled);
            return true;
         }
         case 8:
            this.setCanceled();
            reply.writeNoException();
            return true;
         case IBinder.INTERFACE_TRANSACTION:
            // interface descriptor query
            reply.writeString("com.xiaomi.aicr.IDownloadListener");
            return true;
         default:
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IDownloadListener {
         /**
          * Remote binder that every call goes through; asBinder also returns it.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public void cancelDownload() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               // Flags 0 makes this a blocking two-way call. The thread waits for the reply, and
               // readException rethrows any exception the service wrote in place of
               // writeNoException.
               this.mRemote.transact(3, data, reply, 0);
               reply.readException();
            } finally {
               // Both parcels come from a shared pool, so they are recycled in finally even when
               // transact or readException throws.
               reply.recycle();
               data.recycle();
            }

         }

         public void download(String descriptor, String version, IDownloadCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               data.writeString(descriptor);
               data.writeString(version);
               // Writes the callback's binder so the serving side can reach this process through
               // it.
               data.writeStrongInterface(callback);
               this.mRemote.transact(4, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public String getInterfaceDescriptor() {
            return "com.xiaomi.aicr.IDownloadListener";
         }

         public boolean isCanceled() throws RemoteException {
            boolean defaultValue = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               this.mRemote.transact(7, data, reply, 0);
               reply.readException();
               // Example: the service writes 1 for true, so a value of 1 gives true and 0 leaves
               // the default false.
               int value = reply.readInt();
               result = defaultValue;
               if (value != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean isLoading() throws RemoteException {
            boolean defaultValue = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               this.mRemote.transact(5, data, reply, 0);
               reply.readException();
               int value = reply.readInt();
               result = defaultValue;
               if (value != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean isPaused() throws RemoteException {
            boolean defaultValue = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               this.mRemote.transact(6, data, reply, 0);
               reply.readException();
               int value = reply.readInt();
               result = defaultValue;
               if (value != 0) {
                  result = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public void pauseDownload() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               this.mRemote.transact(1, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void resumeDownload() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               this.mRemote.transact(2, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void setCanceled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.aicr.IDownloadListener");
               this.mRemote.transact(8, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * No-op implementation: every command does nothing, every query returns false, and asBinder
    * returns null, so no Binder stands behind it.
    */
   public static class Default implements IDownloadListener {
      public IBinder asBinder() {
         return null;
      }

      public void cancelDownload() throws RemoteException {
      }

      public void download(String descriptor, String version, IDownloadCallback callback) throws RemoteException {
      }

      public boolean isCanceled() throws RemoteException {
         return false;
      }

      public boolean isLoading() throws RemoteException {
         return false;
      }

      public boolean isPaused() throws RemoteException {
         return false;
      }

      public void pauseDownload() throws RemoteException {
      }

      public void resumeDownload() throws RemoteException {
      }

      public void setCanceled() throws RemoteException {
      }
   }
}
