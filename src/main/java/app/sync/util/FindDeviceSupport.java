package app.sync.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device checks behind find device and SIM-based sync: telephony support, device id formats and
 * masking of ids for logs.
 */
public class FindDeviceSupport {
    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Find device and the SIM-bound sync items need a phone: a device with the telephony feature.
     */
    public static boolean isSupported(Context context) {
        return hasTelephonyFeature(context);
    }

    public static boolean isSupported() {
        return isSupported(ActivityThread.currentApplication());
    }

    /**
     * A SIM can be used when the device has telephony and a phone radio.
     */
    public static boolean isSimSupported(Context context) {
        if (!hasTelephonyFeature(context)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Activation sends an SMS from the SIM, which the carrier may charge for.
     */
    public static boolean needsChargeHint(Context context) {
        return isSimSupported(context);
    }

    /**
     * An IMEI (15 digits) or MEID (14 hex digits).
     */
    public static boolean isValidMiuiDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId) && deviceId.matches("[0-9]{15}|[0-9A-Fa-f]{14}");
    }

    public static boolean isValidFallbackDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceId.trim());
    }

    /**
     * Keeps the first {@code keep} characters and replaces the rest with {@code mask}.
     */
    public static String maskChars(String s, int keep, char mask) {
        if (TextUtils.isEmpty(s) || s.length() <= keep) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keep));
        for (int i = keep; i < s.length(); i++) {
            sb.append(mask);
        }
        return sb.toString();
    }

    /**
     * Keeps {@code keep / 2} characters at each end and replaces the middle with {@code mask}.
     */
    public static String maskCharsAlt(String s, int keep, char mask) {
        if (TextUtils.isEmpty(s) || s.length() <= keep) {
            return s;
        }
        int head = keep / 2;
        int tail = keep - head;
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append(mask);
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
