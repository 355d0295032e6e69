/*
 * Device form checks: a tablet build flag, and a multi-display type read from a system property
 * where only the value 2 counts and an unset property reads as 0.
 */
package com.miui.cloudservice.util;

import miui.cloud.os.SystemProperties;
import miui.os.Build;

public class DisplayUtils {
    public static boolean isMultiDisplay() {
        int muiltDisplayType = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0);
        return muiltDisplayType == 2;
    }

    public static boolean isTablet() {
        return Build.IS_TABLET;
    }

    public static boolean isTabletOrMultiDisplay() {
        return isTablet() || isMultiDisplay();
    }
}
