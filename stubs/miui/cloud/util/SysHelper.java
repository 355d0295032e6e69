// Stand-in for the maker's system helper (telephony feature, masking of ids in logs).
package miui.cloud.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysHelper {

    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Keeps the first half of the string and masks the rest with '*'. */
    public static String maskTail(String s) {
        if (s == null) {
            return null;
        }
        int keep = s.length() / 2;
        return s.substring(0, keep) + repeat('*', s.length() - keep);
    }

    /** Keeps {@code keep} characters at each end and masks the middle; a string too short for that is masked whole. */
    public static String maskMiddle(String s, int keep, char mask) {
        if (s == null) {
            return null;
        }
        if (s.length() <= 2 * keep) {
            return repeat(mask, s.length());
        }
        return s.substring(0, keep) + repeat(mask, s.length() - 2 * keep) + s.substring(s.length() - keep);
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
