// Stand-in for the setup wizard's remote interface provision.anim.remote.IAnimService: the page registers its IAnimCallback with the animation service.
package provision.anim.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAnimService extends IInterface {
    void registerCallback(IAnimCallback callback) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so a registerCallback
     * transaction arriving from another process falls to Binder's default onTransact, which never
     * calls registerCallback.
     */
    abstract class Stub extends Binder implements IAnimService {
        static final String DESCRIPTOR = "provision.anim.remote.IAnimService";
        static final int TRANSACTION_REGISTER_CALLBACK = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself, or a proxy that calls a remote one. */
        public static IAnimService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAnimService) {
                return (IAnimService) local;
            }
            return new IAnimService() {
                @Override
                public void registerCallback(IAnimCallback callback) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                        binder.transact(TRANSACTION_REGISTER_CALLBACK, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
