/*
 * Returns the current display height in pixels from the resources' display metrics.
 */
package util;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
