/*
 * Variant for SDK version 20 and above that sends the SNS token calls to the SDK's account service
 * proxy; getEncryptedUserId is inherited.
 */
package brivator.compat.v18.utils;

import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.utils.IXiaomiAccountServiceProxy;

class IXiaomiAccountServiceProxyCompatBrivaTor_V20 extends IXiaomiAccountServiceProxyCompatBrivaTor_Base {

    @Override
    public String getSnsAccessToken(IBinder binder, String type) throws RemoteException {
        // Delegates to the SDK proxy's static method with the same binder and type.
        return IXiaomiAccountServiceProxy.getSnsAccessToken(binder, type);
    }

    @Override
    public boolean invalidateSnsAccessToken(IBinder binder, String type,
                                            String accessToken) throws RemoteException {
        return IXiaomiAccountServiceProxy.invalidateSnsAccessToken(binder, type, accessToken);
    }
}
