// Stand-in for the cloud SDK's binder interface com.xiaomi.micloudsdk.sync.IMiCloudPushService (AIDL):
// the app's push service takes one push intent to work on. Bound in-process by MiCloudPushResolver.
package com.xiaomi.micloudsdk.sync;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiCloudPushService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.micloudsdk.sync.IMiCloudPushService";

    void startWork(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IMiCloudPushService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own binder; the push service runs in the app's process. */
        public static IMiCloudPushService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiCloudPushService ? (IMiCloudPushService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
