// Stand-in for the cloud SDK compat library's brivator.compat.v18.utils.IXiaomiAccountServiceProxyCompatBrivaTor_Base:
// the account service calls below SDK level 20, where the service has no SNS token calls.
package brivator.compat.v18.utils;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.utils.IXiaomiAccountServiceProxy;

class IXiaomiAccountServiceProxyCompatBrivaTor_Base implements IXiaomiAccountServiceProxyCompatImpl {
    static final int TRANSACTION_getEncryptedUserId = IBinder.FIRST_CALL_TRANSACTION;

    @Override
    public String getEncryptedUserId(IBinder binder, Account account) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IXiaomiAccountServiceProxy.DESCRIPTOR);
            account.writeToParcel(data, 0);
            binder.transact(TRANSACTION_getEncryptedUserId, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getSnsAccessToken(IBinder binder, String type) throws RemoteException {
        return null;
    }

    @Override
    public boolean invalidateSnsAccessToken(IBinder binder, String type, String accessToken) throws RemoteException {
        return false;
    }
}
