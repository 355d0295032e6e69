/*
 * Reports whether the device supports telephony and whether voice service should be treated as
 * available.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.pm.PackageManager;

import miui.cloud.common.XLogger;
import miui.cloud.provider.MiuiSettings;
import miui.os.Build;

public class TelephonyHelper {
    private static final String TAG = "TelephonyHelper";

    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Non-tablet builds always count as voice-capable. On tablets the answer comes from the MIUI
     * enabled-voice-service setting, and the result is logged at verbose level.
     */
    public static boolean isVoiceServiceAvailable(Context context) {
        if (!Build.IS_TABLET) {
            XLogger.verbose(TAG, "phone, show telephony");
            return true;
        }
        boolean enabled = MiuiSettings.Telephony.getEnabledVoiceService(context.getContentResolver());
        XLogger.verbose(TAG, "pad, enabled telephony %s", enabled);
        return enabled;
    }
}
