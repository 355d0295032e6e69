// Stand-in for the maker's binder callback miui.net.IWifiShareManagerResponse (AIDL): the Wi-Fi share service's answer.
package miui.net;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWifiShareManagerResponse extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IWifiShareManagerResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
