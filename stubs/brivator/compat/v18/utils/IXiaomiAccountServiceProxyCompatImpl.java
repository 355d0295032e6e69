// Stand-in for the cloud SDK compat library's brivator.compat.v18.utils.IXiaomiAccountServiceProxyCompatImpl: the account service calls, one implementation per SDK level.
package brivator.compat.v18.utils;

import android.accounts.Account;
import android.os.IBinder;
import android.os.RemoteException;

interface IXiaomiAccountServiceProxyCompatImpl {
    String getEncryptedUserId(IBinder binder, Account account) throws RemoteException;

    String getSnsAccessToken(IBinder binder, String type) throws RemoteException;

    boolean invalidateSnsAccessToken(IBinder binder, String type, String accessToken) throws RemoteException;
}
