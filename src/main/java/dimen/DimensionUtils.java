/*
 * Takes fractional dp and rounds the scaled result to the nearest pixel: 1.5dp at density 3 gives
 * 4.5, so 5.
 */
package dimen;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels.
 */
public class DimensionUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
