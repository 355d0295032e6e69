package app.sync.util;

import android.os.Build;

/**
 * Redmi-branded devices do not get the sync reminder notifications.
 */
public class RedmiLimitChecker {
    public static boolean isRedmiLimited() {
        return "redmi".equalsIgnoreCase(Build.BRAND);
    }
}
