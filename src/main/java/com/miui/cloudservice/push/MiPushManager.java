/*
 * Registers this app with the MiPush service, choosing the preview or regular app ID and key once,
 * when the class loads, from MiCloudConstants.USE_PREVIEW.
 */
package com.miui.cloudservice.push;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushManager {
    private static final String APP_ID;
    private static final String APP_KEY;

    static {
        APP_ID = (MiCloudConstants.USE_PREVIEW ? "PREVIEW_APP_ID_PLACEHOLDER" : "APP_ID_PLACEHOLDER");
        APP_KEY = (MiCloudConstants.USE_PREVIEW ? "PREVIEW_APP_KEY_PLACEHOLDER" : "APP_KEY_PLACEHOLDER");
    }

    public static void registerPush(Context context) {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
    }
}
