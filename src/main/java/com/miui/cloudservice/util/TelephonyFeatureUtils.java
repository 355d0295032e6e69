/*
 * Reports whether the device declares the telephony hardware feature through the package manager.
 */
package com.miui.cloudservice.util;

import android.content.Context;

public class TelephonyFeatureUtils {
    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }
}
