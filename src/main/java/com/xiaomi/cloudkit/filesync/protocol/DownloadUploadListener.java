/*
 * Defines a Binder callback interface through which one side reports download and upload start,
 * progress, completion and errors to another. A holder of an IBinder calls Stub.asInterface and
 * gets either the local listener object or a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends them under a numbered transaction code, and waits for the
 * reply. On the receiving side Stub.onTransact matches the code, reads the arguments back in the
 * same order and calls the concrete listener method. _Parcel puts a presence flag before every
 * Parcelable argument so that null info objects make the trip as null.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 下载、上传监听
 */
public interface DownloadUploadListener extends android.os.IInterface {
    /**
     * Proxy calls write this string as the interface token, Stub checks it, and attachInterface
     * and queryLocalInterface use it as the lookup key, so both sides must use the identical
     * value.
     */
    String DESCRIPTOR = "com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener";

    /**
     * Default implementation for DownloadUploadListener.
     */
    class Default implements DownloadUploadListener {
        /**
         * Every Default method does nothing and throws nothing, so a Default can stand in wherever
         * a listener is required but events are to be ignored.
         */
        @Override
        public void onDownloadCompleted(FileDownloadInfo fileDownloadInfo) throws RemoteException {

        }

        @Override
        public void onDownloadError(FileDownloadInfo fileDownloadInfo, int errorState) throws RemoteException {

        }

        @Override
        public void onDownloadProgressChange(FileDownloadInfo fileDownloadInfo, float percent) throws RemoteException {

        }

        @Override
        public void onDownloadStarted(FileDownloadInfo fileDownloadInfo) throws RemoteException {

        }

        @Override
        public void onUploadCompleted(FileUploadInfo fileUploadInfo, SyncCloudFileInfo cloudFile) throws RemoteException {

        }

        @Override
        public void onUploadCompletedError(FileUploadInfo fileUploadInfo, int errorState) throws RemoteException {

        }

        @Override
        public void onUploadProcessChange(FileUploadInfo fileUploadInfo, float percent) throws RemoteException {

        }

        @Override
        public void onUploadStarted(FileUploadInfo fileUploadInfo) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Default is not backed by any Binder, so it has no binder to return.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements DownloadUploadListener {

        /**
         * Construct the stub at attach it to the interface.
         */
        @SuppressWarnings("unused")
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener interface,
         * generating a proxy if needed.
         */
        @SuppressWarnings("unused")
        public static DownloadUploadListener asInterface(IBinder obj) {
            if ((obj == null)) {
                // A null binder gives a null listener rather than a Proxy around nothing.
                return null;
            }
            // queryLocalInterface returns non-null only for a binder in this process that was
            // attached with the same descriptor; that object is then called directly, with no
            // marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DownloadUploadListener))) {
                return ((DownloadUploadListener) iin);
            }
            // Otherwise the binder belongs to another process, and every call goes through a
            // Proxy; each asInterface call creates a new Proxy.
            return new DownloadUploadListener.Stub.Proxy(obj);
        }

        @SuppressWarnings("unused")
        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing this listener through a Parcel hands out this
            // Binder object.
            return this;
        }

        @SuppressWarnings({"unused", "RedundantThrows"})
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only application codes between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION
            // carry the interface token. System codes such as INTERFACE_TRANSACTION fall outside
            // that range and are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Rejects incoming data whose leading token does not match DESCRIPTOR, before any
                // argument is read.
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a remote query about which interface this binder implements by
                    // writing the descriptor back.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onDownloadStarted: {
                    FileDownloadInfo _arg0;
                    // _Parcel first reads the presence flag, so _arg0 is null when the Proxy was
                    // given a null FileDownloadInfo.
                    _arg0 = (FileDownloadInfo) _Parcel.readParcelable(data, FileDownloadInfo.CREATOR);
                    this.onDownloadStarted(_arg0);
                    // Marks the reply as a success for the Proxy's readException; the reply
                    // carries nothing else, because every callback returns void.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadCompleted: {
                    FileDownloadInfo _arg0;
                    _arg0 = (FileDownloadInfo) _Parcel.readParcelable(data, FileDownloadInfo.CREATOR);
                    this.onDownloadCompleted(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadError: {
                    FileDownloadInfo _arg0;
                    _arg0 = (FileDownloadInfo) _Parcel.readParcelable(data, FileDownloadInfo.CREATOR);
                    int _arg1;
                    // The int comes after the FileDownloadInfo, the same order in which
                    // Proxy.onDownloadError writes them.
                    _arg1 = data.readInt();
                    this.onDownloadError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadProgressChange: {
                    FileDownloadInfo _arg0;
                    _arg0 = (FileDownloadInfo) _Parcel.readParcelable(data, FileDownloadInfo.CREATOR);
                    float _arg1;
                    // The percent value is passed through as read, with no range check on this
                    // side.
                    _arg1 = data.readFloat();
                    this.onDownloadProgressChange(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUploadStarted: {
                    FileUploadInfo _arg0;
                    _arg0 = (FileUploadInfo) _Parcel.readParcelable(data, FileUploadInfo.CREATOR);
                    this.onUploadStarted(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUploadCompleted: {
                    FileUploadInfo _arg0;
                    _arg0 = (FileUploadInfo) _Parcel.readParcelable(data, FileUploadInfo.CREATOR);
                    SyncCloudFileInfo _arg1;
                    // Two Parcelables, each with its own presence flag, read in the order upload
                    // info then cloud file; either may be null.
                    _arg1 = (SyncCloudFileInfo) _Parcel.readParcelable(data, SyncCloudFileInfo.CREATOR);
                    this.onUploadCompleted(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUploadCompletedError: {
                    FileUploadInfo _arg0;
                    _arg0 = (FileUploadInfo) _Parcel.readParcelable(data, FileUploadInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onUploadCompletedError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUploadProcessChange: {
                    FileUploadInfo _arg0;
                    _arg0 = (FileUploadInfo) _Parcel.readParcelable(data, FileUploadInfo.CREATOR);
                    float _arg1;
                    _arg1 = data.readFloat();
                    this.onUploadProcessChange(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here fall to Binder.onTransact, which handles the
                    // platform's own codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side for a binder in another process: each method marshals its arguments and
         * makes a blocking call on remote.
         */
        private static class Proxy implements DownloadUploadListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @SuppressWarnings("unused")
            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so handing the Proxy on passes the same
                // underlying binder.
                return remote;
            }

            @SuppressWarnings("unused")
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onDownloadStarted(FileDownloadInfo fileDownloadInfo) throws RemoteException {
                // Both parcels are taken from the platform pool and recycled in finally, so they
                // go back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because Stub.onTransact checks it before it reads
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(data, fileDownloadInfo, 0);
                    // Flags 0 makes this a two-way call: the caller blocks until the other side's
                    // onTransact returns. A dead remote process surfaces here as a
                    // RemoteException.
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onDownloadStarted, data, reply, 0);
                    // Rethrows any exception the other side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onDownloadCompleted(FileDownloadInfo fileDownloadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null fileDownloadInfo is sent as just the int 0, and the receiver rebuilds
                    // it as null.
                    _Parcel.writeParcelable(data, fileDownloadInfo, 0);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onDownloadCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onDownloadError(FileDownloadInfo fileDownloadInfo, int errorState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(data, fileDownloadInfo, 0);
                    // errorState follows the info object, which is the order onTransact reads them
                    // in.
                    data.writeInt(errorState);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onDownloadError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onDownloadProgressChange(FileDownloadInfo fileDownloadInfo, float percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(data, fileDownloadInfo, 0);
                    // Written as a raw float, in the same position that onTransact reads it with
                    // readFloat.
                    data.writeFloat(percent);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onDownloadProgressChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onUploadStarted(FileUploadInfo fileUploadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Upload callbacks follow the same pattern as downloads but use FileUploadInfo
                    // and transaction codes 4 to 7 past FIRST_CALL_TRANSACTION.
                    _Parcel.writeParcelable(data, fileUploadInfo, 0);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onUploadStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onUploadCompleted(FileUploadInfo fileUploadInfo, SyncCloudFileInfo cloudFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(data, fileUploadInfo, 0);
                    // cloudFile is written after fileUploadInfo with its own presence flag, so a
                    // null cloud file becomes a single 0 int.
                    _Parcel.writeParcelable(data, cloudFile, 0);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onUploadCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onUploadCompletedError(FileUploadInfo fileUploadInfo, int errorState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(data, fileUploadInfo, 0);
                    // Same layout as the download error call: the info object first, then the int
                    // state.
                    data.writeInt(errorState);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onUploadCompletedError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressWarnings({"unused", "RedundantThrows"})
            @Override
            public void onUploadProcessChange(FileUploadInfo fileUploadInfo, float percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(data, fileUploadInfo, 0);
                    // The percent for upload progress is sent raw, just like download progress.
                    data.writeFloat(percent);
                    remote.transact(DownloadUploadListener.Stub.TRANSACTION_onUploadProcessChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Proxy and onTransact must agree on these codes. Since FIRST_CALL_TRANSACTION is 1,
         * onDownloadError travels as 1 + 2 = 3. Reordering the offsets changes the wire protocol
         * for any peer built with the old order.
         */
        static final int TRANSACTION_onDownloadStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDownloadCompleted = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDownloadError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDownloadProgressChange = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onUploadStarted = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onUploadCompleted = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onUploadCompletedError = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * onUploadProcessChange is the last code, FIRST_CALL_TRANSACTION + 7, well inside the
         * LAST_CALL_TRANSACTION bound that onTransact checks.
         */
        static final int TRANSACTION_onUploadProcessChange = (IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    @SuppressWarnings("RedundantPropertyInitializer")
    class _Parcel {
        /**
         * Every nullable Parcelable argument is read through here, so reads line up with writes
         * made by writeParcelable.
         */
        static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return _Parcel.readNullableParcelable(in, creator);
        }

        private static Object readNullableParcelable(Parcel in, Parcelable.Creator creator) {
            // A nonzero flag means a body follows and the creator rebuilds it. A zero flag yields
            // null without touching the creator or reading more data.
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        /**
         * Every Parcelable argument in Proxy is written through here, which keeps the
         * flag-then-body layout that readParcelable expects.
         */
        static void writeParcelable(Parcel out, Parcelable value, int flags) {
            _Parcel.writeNullableParcelable(out, value, flags);
        }

        private static void writeNullableParcelable(Parcel out, Parcelable value, int flags) {
            if (value != null) {
                // Writes the flag 1, then the object's own fields. For example, a FileDownloadInfo
                // becomes int 1 followed by whatever its writeToParcel writes.
                out.writeInt(1);
                value.writeToParcel(out, flags);
                return;
            } else {
                // A null value is encoded as just the int 0, with no body.
                out.writeInt(0);
            }
        }
    }


    /**
     *下载中
     * @param fileDownloadInfo 文件下载信息
     * @throws RemoteException
     */
    void onDownloadStarted(FileDownloadInfo fileDownloadInfo) throws RemoteException;
    /**
     *下载完成
     * @param fileDownloadInfo 文件下载信息
     * @throws RemoteException
     */
    void onDownloadCompleted(FileDownloadInfo fileDownloadInfo) throws RemoteException;
    /**
     *下载失败
     * @param fileDownloadInfo 文件下载信息
     * @throws RemoteException
     */
    void onDownloadError(FileDownloadInfo fileDownloadInfo, int errorState) throws RemoteException;
    /**
     *下载进度更新
     * @param fileDownloadInfo 文件下载信息
     * @throws RemoteException
     */
    void onDownloadProgressChange(FileDownloadInfo fileDownloadInfo, float percent) throws RemoteException;
    /**
     * 上传开始
     * @param fileUploadInfo
     * @throws RemoteException
     */
    void onUploadStarted(FileUploadInfo fileUploadInfo) throws RemoteException;
    /**
     * 上传完成
     * @param fileUploadInfo
     * @throws RemoteException
     */
    void onUploadCompleted(FileUploadInfo fileUploadInfo, SyncCloudFileInfo syncCloudFileInfo) throws RemoteException;
    /**
     * 上传失败
     * @param fileUploadInfo
     * @throws RemoteException
     */
    void onUploadCompletedError(FileUploadInfo fileUploadInfo, int errorState) throws RemoteException;
    /**
     * 上传进度更新
     * @param fileUploadInfo
     * @throws RemoteException
     */
    void onUploadProcessChange(FileUploadInfo fileUploadInfo, float percent) throws RemoteException;
}
