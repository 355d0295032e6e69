// Stand-in for the setup wizard's remote interface provision.anim.remote.IAnimCallback: the animation service tells the page that its back or next animation started.
package provision.anim.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAnimCallback extends IInterface {
    void onBackAnimStart() throws RemoteException;

    void onNextAnimStart() throws RemoteException;

    abstract class Stub extends Binder implements IAnimCallback {
        static final String DESCRIPTOR = "provision.anim.remote.IAnimCallback";
        static final int TRANSACTION_ON_BACK_ANIM_START = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ON_NEXT_ANIM_START = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_BACK_ANIM_START || code == TRANSACTION_ON_NEXT_ANIM_START) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_ON_BACK_ANIM_START) {
                    onBackAnimStart();
                } else {
                    onNextAnimStart();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
