package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads values of the context's theme attributes.
 */
public class AttributeResolver {
    /** The theme's integer value of the attribute, or defaultValue when the theme has none. */
    public static int resolveInt(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        return defaultValue;
    }
}
