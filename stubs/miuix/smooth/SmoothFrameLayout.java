// Stand-in for the maker's miuix.smooth frame layout (obfuscated miuix.smooth.d): a FrameLayout that clips its children to its outline.
package miuix.smooth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmoothFrameLayout extends FrameLayout {
    public SmoothFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToOutline(true);
    }
}
