// Stand-in for the payment SDK's factory helpers: facts about the installed payment app, read from
// its package info (no payment app: no version, nothing supported).
package com.elrerel.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

public class MibiFactory {
    public static final String PAYMENT_PACKAGE = "com.xiaomi.payment";

    public enum CHANNELS_TYPE {
        MIBI_CHANNELS_PAY, MIBI_CHANNELS_SIGN, MIBI_CHANNELS_SIGN_DEDUCT
    }

    private static PackageInfo paymentApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PAYMENT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMibiVersionName(Context context) {
        PackageInfo info = paymentApp(context);
        return info == null ? null : info.versionName;
    }

    public static int getMibiVersionCode(Context context) {
        PackageInfo info = paymentApp(context);
        return info == null ? -1 : info.versionCode;
    }

    public static boolean isAlphaVersion(Context context) {
        String name = getMibiVersionName(context);
        return name != null && name.contains("alpha");
    }

    public static boolean isGlobalVersion(Context context) {
        return SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    }
}
