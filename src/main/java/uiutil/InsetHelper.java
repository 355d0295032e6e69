package uiutil;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a bottom view clear of the navigation bar.
 */
public class InsetHelper {
    /** Pads the container's bottom by the system bars' bottom inset. */
    public static void applyBottomInset(View container, View bottomView) {
        if (container == null) {
            return;
        }
        int bottom = container.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + bars.bottom);
            return insets;
        });
    }
}
