// Stand-in for the maker's binder interface miui.net.IWifiShareManagerService (AIDL): upload, download
// and feedback of shared Wi-Fi networks for an account; called in-process (queryLocalInterface).
package miui.net;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWifiShareManagerService extends IInterface {
    String DESCRIPTOR = "miui.net.IWifiShareManagerService";

    void uploadWifi(IWifiShareManagerResponse response, Account account, Bundle extras) throws RemoteException;

    void downloadWifi(IWifiShareManagerResponse response, Account account, Bundle extras) throws RemoteException;

    void feedback(IWifiShareManagerResponse response, Account account, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IWifiShareManagerService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiShareManagerService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWifiShareManagerService ? (IWifiShareManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
