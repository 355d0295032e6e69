/*
 * Defines the Binder contract for a remote image segmentation service. It has setup and release
 * calls that return int status codes, a version query, and two segment calls. Each segment call
 * takes either a Bitmap or a ParcelFileDescriptor plus a VisionAttribute and returns a
 * SegmentResult. Stub.asInterface wraps a binder in Proxy when the service lives in another
 * process; each Proxy method writes the interface token and its arguments into a Parcel, sends a
 * numbered transaction and reads back the result. On the serving side, Stub.onTransact checks the
 * token, decodes the same arguments in the same order, calls the subclass's implementation and
 * writes the reply, with nullable Parcelables carried by the _Parcel presence-flag helpers.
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
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

public interface IImageSegmentService extends IInterface {
    /**
     * Token written first in every request and checked by onTransact; both sides must use the same
     * string, otherwise Parcel.enforceInterface refuses the call with a SecurityException.
     */
    String DESCRIPTOR = "com.xiaomi.aicr.plugin.IImageSegmentService";

    String getAlgorithmVersion() throws RemoteException;

    int initAlgorithmCachePath() throws RemoteException;

    int initPersonModel() throws RemoteException;

    int initSkyModel() throws RemoteException;

    int releaseAll() throws RemoteException;

    int releaseModel(boolean isReleasePersonModel, boolean isReleaseSkyModel) throws RemoteException;

    SegmentResult segment(Bitmap bitmap, VisionAttribute visionAttribute) throws RemoteException;

    SegmentResult segmentByFd(ParcelFileDescriptor parcelFileDescriptor, VisionAttribute visionAttribute) throws RemoteException;

    /**
     * No-op implementation: every int call returns 0, every object call returns null, and asBinder
     * returns null, so it is not backed by any Binder object.
     */
    public static class Default implements IImageSegmentService {
        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public int initAlgorithmCachePath() throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public int initPersonModel() throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public int initSkyModel() throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public SegmentResult segment(Bitmap bitmap, VisionAttribute visionAttribute) throws RemoteException {
            return null;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public SegmentResult segmentByFd(ParcelFileDescriptor pfd, VisionAttribute attribute) throws RemoteException {
            return null;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public int releaseModel(boolean isReleasePersonModel, boolean isReleaseSkyModel) throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public int releaseAll() throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.aicr.plugin.IImageSegmentService
        public String getAlgorithmVersion() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base class for the serving side; a subclass supplies the eight service methods and
     * onTransact routes incoming transactions to them.
     */
    public static abstract class Stub extends Binder implements IImageSegmentService {
        /**
         * Transaction codes; each value must match the literal a Proxy method passes to transact
         * and the case onTransact handles, e.g. getAlgorithmVersion uses 8 in all three places.
         * Codes start at 1, which is IBinder.FIRST_CALL_TRANSACTION, so all of them fall inside
         * the range whose interface token onTransact checks.
         */
        static final int TRANSACTION_getAlgorithmVersion = 8;
        static final int TRANSACTION_initAlgorithmCachePath = 1;
        static final int TRANSACTION_initPersonModel = 2;
        static final int TRANSACTION_initSkyModel = 3;
        static final int TRANSACTION_releaseAll = 7;
        static final int TRANSACTION_releaseModel = 6;
        static final int TRANSACTION_segment = 4;
        static final int TRANSACTION_segmentByFd = 5;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder in
         * this process returns it, which lets asInterface skip the Proxy.
         */
        public Stub() {
            attachInterface(this, IImageSegmentService.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object itself when the binder lives in
         * this process and implements the interface, so calls are direct with no parceling.
         * Otherwise it returns a new Proxy that sends every call across the process boundary.
         */
        public static IImageSegmentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IImageSegmentService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IImageSegmentService)) {
                return new Proxy(iBinder);
            }
            return (IImageSegmentService) queryLocalInterface;
        }

        private static class Proxy implements IImageSegmentService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IImageSegmentService.DESCRIPTOR;
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public int initAlgorithmCachePath() throws RemoteException {
                // The return expression reads the int out of reply before the finally block
                // recycles it, so no value is read from a recycled Parcel.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    this.mRemote.transact(1, data, reply, 0);
                    // readException rethrows here any exception the serving side recorded in the
                    // reply; it must come before reading the result because that exception header
                    // precedes the result in the Parcel.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public int initPersonModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public int initSkyModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public SegmentResult segment(Bitmap bitmap, VisionAttribute visionAttribute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    // Arguments are written bitmap first, then visionAttribute; case 4 of
                    // onTransact reads them in that same order, so changing one side alone
                    // misaligns the data. A null argument is sent as a single 0 int.
                    _Parcel.writeTypedObject(data, bitmap, 0);
                    _Parcel.writeTypedObject(data, visionAttribute, 0);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    // A 0 flag at the head of the result yields null here instead of a
                    // SegmentResult.
                    return _Parcel.readTypedObject(reply, SegmentResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public SegmentResult segmentByFd(ParcelFileDescriptor pfd, VisionAttribute attribute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    // Same layout as segment, but a ParcelFileDescriptor crosses the boundary in
                    // place of the Bitmap; case 5 of onTransact reads it back with
                    // ParcelFileDescriptor.CREATOR.
                    _Parcel.writeTypedObject(data, pfd, 0);
                    _Parcel.writeTypedObject(data, attribute, 0);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, SegmentResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public int releaseModel(boolean isReleasePersonModel, boolean isReleaseSkyModel) throws RemoteException {
                // Booleans go over the wire as ints, person flag first and sky flag second;
                // onTransact case 6 treats any nonzero int as true. For example
                // releaseModel(false, true) writes 0 then 1.
                int skyFlag = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    data.writeInt(isReleasePersonModel ? 1 : 0);
                    if (isReleaseSkyModel) {
                        skyFlag = 1;
                    }
                    data.writeInt(skyFlag);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public int releaseAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.plugin.IImageSegmentService
            public String getAlgorithmVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IImageSegmentService.DESCRIPTOR);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies only to ordinary call codes; system codes such as
            // INTERFACE_TRANSACTION fall outside that range and skip it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IImageSegmentService.DESCRIPTOR);
            }
            // Answers an interface query by writing DESCRIPTOR, without calling any service
            // method.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IImageSegmentService.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    int initAlgorithmCachePath = initAlgorithmCachePath();
                    // writeNoException must precede the result, matching the Proxy's readException
                    // then readInt order.
                    reply.writeNoException();
                    reply.writeInt(initAlgorithmCachePath);
                    return true;
                case 2:
                    int initPersonModel = initPersonModel();
                    reply.writeNoException();
                    reply.writeInt(initPersonModel);
                    return true;
                case 3:
                    int initSkyModel = initSkyModel();
                    reply.writeNoException();
                    reply.writeInt(initSkyModel);
                    return true;
                case 4:
                    // Java evaluates the two readTypedObject calls left to right, so the Bitmap is
                    // decoded before the VisionAttribute, matching the order the Proxy wrote them.
                    SegmentResult segment = segment(_Parcel.readTypedObject(data, Bitmap.CREATOR), _Parcel.readTypedObject(data, VisionAttribute.CREATOR));
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells SegmentResult.writeToParcel it is being
                    // written as a return value; a null result becomes a single 0 int, which the
                    // Proxy turns back into null.
                    _Parcel.writeTypedObject(reply, segment, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 5:
                    SegmentResult segmentByFd = segmentByFd(_Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR), _Parcel.readTypedObject(data, VisionAttribute.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, segmentByFd, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 6:
                    boolean isReleasePersonModel = data.readInt() != 0;
                    boolean isReleaseSkyModel = data.readInt() != 0;
                    int releaseModel = releaseModel(isReleasePersonModel, isReleaseSkyModel);
                    reply.writeNoException();
                    reply.writeInt(releaseModel);
                    return true;
                case 7:
                    int releaseAll = releaseAll();
                    reply.writeNoException();
                    reply.writeInt(releaseAll);
                    return true;
                case 8:
                    String algorithmVersion = getAlgorithmVersion();
                    reply.writeNoException();
                    reply.writeString(algorithmVersion);
                    return true;
                default:
                    // Codes not listed here, such as 9, go to Binder's default onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Presence-flag codec for nullable Parcelables: writeTypedObject emits 1 followed by the
     * object's fields, or just 0 for null, and readTypedObject calls the creator only when the
     * leading int is nonzero. Both directions must agree on this layout, e.g. a null
     * VisionAttribute takes up one int and the next value starts right after it.
     */
    static class _Parcel {
        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            if (in.readInt() != 0) {
                return c.createFromParcel(in);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel out, T val, int parcelableFlags) {
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, parcelableFlags);
                return;
            }
            out.writeInt(0);
        }
    }
}
