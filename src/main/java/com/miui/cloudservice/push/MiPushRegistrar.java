/*
 * Registers this app with the MiPush client using an app id and key pair that the build
 * configuration flag picks once, when the class loads.
 */
package com.miui.cloudservice.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import common.core.util.build.Config;

public class MiPushRegistrar {
    private static final String appId;
    private static final String appKey;

    static {
        // The static block has already run by the first register call, so every call passes the
        // same pair.
        if (Config.isVariantBuild) {
            appId = "YOUR_APP_ID_A";
            appKey = "YOUR_APP_KEY_A";
        } else {
            appId = "YOUR_APP_ID_B";
            appKey = "YOUR_APP_KEY_B";
        }
    }

    public static void register(Context context){
        MiPushClient.registerPush(context,appId,appKey);
    }
}
