/*
 * Defines a binder contract for an image-analysis service: a client registers an image, as a
 * Bitmap or a file descriptor, gets back an integer id, and passes that id to OCR detection, OCR
 * recognition or object detection. Stub.asInterface gives callers either the local Stub itself or
 * a Proxy. Each Proxy method flattens its arguments into a Parcel under a transaction code.
 * Stub.onTransact on the service side reads them back in the same order, calls the real
 * implementation and writes the result into the reply, which the Proxy then reads. Nullable
 * objects travel through the _Parcel helpers as a 0/1 flag followed by the object, and Default
 * answers every call without a service.
 */
package com.xiaomi.aicr.plugin;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.VisionObject;
import com.xiaomi.aicr.vision.ocr.OCRRes;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","RedundantSuppression"})
public interface IVisionService extends android.os.IInterface {
    /** Default implementation for IVisionService. */
    class Default implements IVisionService {
        /** {@inheritDoc} */
        @Override public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public OCRRes.OCRResult doOCRRecognize(int imageID) throws RemoteException {
            // Every Default method does no work: object results come back as null and int results
            // as 0, and asBinder gives no binder.
            return null;
        }

        @Override
        public OCRRes.Location[] doOCRDetect(int imageID) throws RemoteException {
            return null;
        }

        @Override
        public int setImage(Bitmap bitmap) throws RemoteException {
            return 0;
        }

        @Override
        public int setImageParcelFileDesciptor(ParcelFileDescriptor pfs) throws RemoteException {
            return 0;
        }

        @Override
        public int doDetect(int imgId, List<VisionObject> ret, VisionAttribute attr)
                throws RemoteException {
            return 0;
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IVisionService {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so callers in the same process get this object directly instead of a Proxy
            // that would marshal every call.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVisionService interface,
         * generating a proxy if needed.
         */
        public static IVisionService asInterface(android.os.IBinder iBinder) {
            // A null binder yields null. A binder whose local interface is an IVisionService is
            // returned as it is. Any other binder, such as one from another process, is wrapped in
            // a new Proxy.
            if (iBinder != null) {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface instanceof IVisionService) {
                    return ((IVisionService) iInterface);
                }
                return new Proxy(iBinder);
            }
            return null;
        }

        /** {@inheritDoc} */
        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION: setImage is +0,
         * setImageParcelFileDesciptor +1, doOCRDetect +2, doOCRRecognize +3 and doDetect +4. Proxy
         * sends and Stub dispatches on these same constants, so both ends must be built with the
         * same numbering.
         */
        static final int TRANSACTION_setImage = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_setImageParcelFileDesciptor =
                (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_doOCRDetect =
                (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_doOCRRecognize =
                (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_doDetect = (
                android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        /** {@inheritDoc} */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws android.os.RemoteException {
            // Only user call codes carry the interface token that Proxy writes with
            // writeInterfaceToken. enforceInterface consumes and checks it before any argument is
            // read, while system codes such as INTERFACE_TRANSACTION skip the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with the interface name, so a peer can confirm which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Each case reads arguments in exactly the order its Proxy method wrote them. It
                // then writes the no-exception marker that Proxy's readException expects, and
                // finally the result.
                case TRANSACTION_setImage: {
                    final Bitmap arg_0;
                    // A leading 0 flag decodes to a null Bitmap, which is handed to setImage as it
                    // is.
                    arg_0 = _Parcel.readTypedObject(data, Bitmap.CREATOR);
                    int _result = this.setImage(arg_0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setImageParcelFileDesciptor: {
                    final ParcelFileDescriptor arg_0;
                    arg_0 = _Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR);
                    int _result = this.setImageParcelFileDesciptor(arg_0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_doOCRDetect: {
                    // Only the int id crosses the binder, so the image must already have been
                    // registered through setImage or setImageParcelFileDesciptor.
                    int imageID = data.readInt();
                    OCRRes.Location[] _result = this.doOCRDetect(imageID);
                    reply.writeNoException();
                    // writeTypedArray writes the array length and then each element, or -1 for a
                    // null array. Proxy rebuilds the array with createTypedArray.
                    // PARCELABLE_WRITE_RETURN_VALUE is passed on to each element's writeToParcel.
                    reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_doOCRRecognize: {
                    int imageID = data.readInt();
                    OCRRes.OCRResult _result = this.doOCRRecognize(imageID);
                    reply.writeNoException();
                    // Uses the 0/1 presence flag, so a null OCRResult reaches the caller as null.
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_doDetect: {
                    final int imgId;
                    imgId = data.readInt();
                    // The service side starts from a fresh empty list that the implementation
                    // fills. It is sent back only after the int result.
                    List<VisionObject> ret
                            = new ArrayList<>();
                    final VisionAttribute attr;
                    attr = _Parcel.readTypedObject(data, VisionAttribute.CREATOR);
                    int _result = this.doDetect(imgId, ret, attr);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The list is written after the int result, matching Proxy.doDetect, which
                    // reads the int first and then the list.
                    reply.writeTypedList(ret);
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the remaining system
                // transactions or returns false.
                default: return super.onTransact(code, data, reply, flags);
            }
        }

        /** Proxy implementation. */
        private static class Proxy implements IVisionService {
            /**
             * Binder of the service that receives every transaction from this proxy; asBinder also
             * returns it.
             */
            private IBinder mRemote;

            /** Construct the proxy with remote IBinder. */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Return descriptor for IVisionService interface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /** {@inheritDoc} */
            @Override public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Set image to Engine side
             *
             * @param bitmap {@code Bitmap}
             *
             * @return index of the image data
             *
             * @throws RemoteException occurred during binder transaction
             */
            @Override public int setImage(Bitmap bitmap) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, whether the
                // call succeeds or transact or readException throws. readException rethrows any
                // exception the service side wrote in place of the no-exception marker, so the int
                // is only read on success.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                final int _result;

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    _Parcel.writeTypedObject(data, bitmap, 0);
                    mRemote.transact(Stub.TRANSACTION_setImage, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override public int setImageParcelFileDesciptor(
                    ParcelFileDescriptor pfs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                final int _result;

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // A null descriptor is sent as a lone 0 flag and reaches the implementation as
                    // null.
                    _Parcel.writeTypedObject(data, pfs, 0);
                    mRemote.transact(Stub.TRANSACTION_setImageParcelFileDesciptor,
                            data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override public OCRRes.Location[] doOCRDetect(int imageID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                OCRRes.Location[] _result;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeInt(imageID);
                    mRemote.transact(Stub.TRANSACTION_doOCRDetect, data, reply, 0);
                    reply.readException();
                    // A -1 length in the reply, which is how the stub encodes a null array, gives
                    // null. Otherwise a new Location array is filled element by element through
                    // Location.CREATOR.
                    _result = reply.createTypedArray(OCRRes.Location.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override public OCRRes.OCRResult doOCRRecognize(int imageID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                final OCRRes.OCRResult _result;

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeInt(imageID);
                    mRemote.transact(Stub.TRANSACTION_doOCRRecognize,
                            data, reply, 0);
                    reply.readException();
                    // Reads with the same 0/1 flag that the stub wrote with writeTypedObject, so
                    // the two helpers must stay paired.
                    _result = _Parcel.readTypedObject(reply, OCRRes.OCRResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override public int doDetect(int imgId,
                                          List<VisionObject> ret, VisionAttribute attr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                final int _result;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeInt(imgId);
                    // Only imgId and attr are marshalled, so anything already in ret stays on this
                    // side and is never seen by the service.
                    _Parcel.writeTypedObject(data, attr, 0);
                    mRemote.transact(Stub.TRANSACTION_doDetect, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Copies the service's returned objects into the caller-supplied ret. Each
                    // element is decoded through VisionObject.CREATOR, which can produce a Text
                    // instead of a plain VisionObject.
                    reply.readTypedList(ret, VisionObject.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
    /** Descriptor of the remote interface. */
    String DESCRIPTOR = "com.xiaomi.aicr.plugin.IVisionService";
    /**
     * Set image to Engine side
     *
     * @param bitmap {@code Bitmap}
     *
     * @return index of the image data
     *
     * @throws RemoteException occurred during binder transaction
     */
    int setImage(Bitmap bitmap) throws RemoteException;
    /** @param pfs ParcelFileDescriptor */
    int setImageParcelFileDesciptor(ParcelFileDescriptor pfs)
            throws RemoteException;

    // Takes an image id from an earlier setImage or setImageParcelFileDesciptor call. Through a
    // Proxy, the result is null when the service returned none.
    OCRRes.OCRResult doOCRRecognize(int imageID) throws RemoteException;
    /** @param imageID index of the image data*/
    OCRRes.Location[] doOCRDetect(int imageID) throws RemoteException;

    /** @param imgId index of the image data
     * @param ret List of VisionObject*/
    int doDetect(int imgId,
                 List<VisionObject> ret, VisionAttribute attr) throws RemoteException;

    // These null-aware helpers are shared by Proxy and Stub. A present object travels as an int 1
    // followed by its own fields, and a null travels as a lone int 0.
    class _Parcel {
        private static  <T> T readTypedObject(
                Parcel parcel, Parcelable.Creator<T> c) {
            // Any nonzero flag counts as present, and the Creator then reads the fields that
            // follow it.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(
                Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                // parcelableFlags is passed straight through: Proxy sends 0 for arguments, and the
                // stub sends PARCELABLE_WRITE_RETURN_VALUE for results.
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
