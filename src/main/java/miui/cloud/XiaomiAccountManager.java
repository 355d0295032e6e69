/*
 * Static helpers that fetch or invalidate a social-network access token through a remote account
 * service binder. Each method builds an anonymous invoker whose invokeRemoteMethod forwards the
 * binder and arguments to the compat proxy, then calls invoke() and returns its result.
 */
package miui.cloud;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.remote.XiaomiAccountRemoteMethodInvoker;

import brivator.compat.v18.utils.IXiaomiAccountServiceProxyCompat;

public class XiaomiAccountManager {

    public static String getSnsAccessToken(Context context, final String type) {
        return new XiaomiAccountRemoteMethodInvoker<String>(context) {

            @Override
            protected String invokeRemoteMethod(IBinder binder) throws RemoteException {
                // The type argument is captured from the enclosing method, which is why it is
                // declared final.
                return IXiaomiAccountServiceProxyCompat.getSnsAccessToken(binder, type);
            }
        }.invoke();
    }

    public static boolean invalidateSnsAccessToken(Context context, final String type,
                                                   final String accessToken) {
        Boolean invalidated = new XiaomiAccountRemoteMethodInvoker<Boolean>(context) {
            @Override
            protected Boolean invokeRemoteMethod(IBinder binder) throws RemoteException {
                return IXiaomiAccountServiceProxyCompat.invalidateSnsAccessToken(
                        binder, type, accessToken);
            }
        }.invoke();
        // A null Boolean from invoke() maps to false, because unboxing null would throw
        // NullPointerException.
        return invalidated == null ? false : invalidated;
    }
}
