package device;

import android.content.Context;

/**
 * Facts about this device's screen.
 */
public class DeviceUtils {
    /** A tablet-sized screen: at least 600dp on its shorter side. */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
