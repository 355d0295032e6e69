/*
 * Maps an extra-padding code to a horizontal padding in pixels: 1 gives the small dimension
 * resource, 2 the large one, and any other value, including 0, gives 0.
 */
package miuix.preference.padding;

import android.content.Context;

import miuix.preference.R;

public class TwoStatePaddingUtils {

    public static int getExtraHorizontalPadding(Context context, int extraPadding) {
        int horizontalPadding = 0;
        switch (extraPadding) {
            case 1: {
                // getDimensionPixelSize converts the resource to whole pixels for the current
                // display metrics.
                horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_two_state_extra_padding_horizontal_small);
                break;
            }
            case 2: {
                horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_two_state_extra_padding_horizontal_large);
                break;
            }
        }
        return horizontalPadding;
    }
}
