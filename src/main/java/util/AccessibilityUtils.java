package util;

import android.view.View;

/**
 * Accessibility of the key pages' rows.
 */
public class AccessibilityUtils {
    /** The row is read as one item. */
    public static void setupAccessibility(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            view.setFocusable(true);
        }
    }
}
