/*
 * Builds a VelvaTorMasterKeyManager through its package-private constructor, so code outside the
 * package can only get managers through this static method.
 */
package app.velvator;

import android.content.Context;

import app.velvator.protocol.RequestSender;

public class VelvaTorManagerFactory {
    public static VelvaTorMasterKeyManager createVelvaTorMasterKeyManager(Context context, short hsid, long huser, int secureLevel, RequestSender requestSender) {
        return new VelvaTorMasterKeyManager(context, hsid, huser, secureLevel, requestSender);
    }
}
