/*
 * Static facade over the account service proxy calls that picks an implementation once, when the
 * class loads, from the cloud SDK version. Each public method passes its binder and arguments to
 * that implementation and returns its result, letting RemoteException from the remote call reach
 * the caller.
 */
package brivator.compat.v18.utils;

import android.accounts.Account;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class IXiaomiAccountServiceProxyCompat {

    private static final int version = MiCloudSdkBuild.CURRENT_VERSION;

    /**
     * Set only in the static initializer and shared by every call.
     */
    private static IXiaomiAccountServiceProxyCompatImpl IMPL;

    static {
        // SDK version 20 and above use the V20 variant for the SNS token calls.
        if (version >= 20) {
            IMPL = new IXiaomiAccountServiceProxyCompatBrivaTor_V20();
        } else {
            IMPL = new IXiaomiAccountServiceProxyCompatBrivaTor_Base();
        }
    }

    public static String getEncryptedUserId(IBinder binder, Account account) throws RemoteException {
        return IMPL.getEncryptedUserId(binder, account);
    }

    public static String getSnsAccessToken(IBinder binder, String type) throws RemoteException {
        return IMPL.getSnsAccessToken(binder, type);
    }

    public static boolean invalidateSnsAccessToken(IBinder binder, String type,
                                                   String accessToken) throws RemoteException {
        return IMPL.invalidateSnsAccessToken(binder, type, accessToken);
    }
}
