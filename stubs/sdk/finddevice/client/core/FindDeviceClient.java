// Stand-in for the find-device SDK's client sdk.finddevice.client.core.FindDeviceClient: the
// device's find-device service (miui.cloud.finddevice.FindDeviceStatusManager) under another name;
// withdraw() turns find device off when the user takes the consent back.
package sdk.finddevice.client.core;

import android.content.Context;
import android.os.RemoteException;

import miui.cloud.finddevice.FindDeviceStatusManager;

public class FindDeviceClient {
    private final FindDeviceStatusManager manager;

    private FindDeviceClient(Context context) {
        manager = FindDeviceStatusManager.obtain(context);
    }

    public static FindDeviceClient get(Context context) {
        return new FindDeviceClient(context);
    }

    public void withdraw() throws RemoteException, InterruptedException,
            FindDeviceStatusManager.FindDeviceStatusManagerException {
        try {
            manager.close();
        } finally {
            manager.release();
        }
    }
}
