/*
 * Checks whether the contacts package is installed and whether telephony reports voice capability.
 * A missing TelephonyManager counts as not voice capable.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.sync.util.PackageInfoUtil;

public class TelephonyUtils {
    public static boolean isContactsInstalled(Context context) {
        // Checks for the exact package name "com.android.contacts".
        return PackageInfoUtil.isPackageInstalled(context, "com.android.contacts");
    }

    public static boolean isVoiceCapable(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (telManager != null) && telManager.isVoiceCapable();
    }
}
