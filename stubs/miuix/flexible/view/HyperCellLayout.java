// Stand-in for the maker's miuix.flexible.view.HyperCellLayout: the maker's template-driven cell layout is not rebuilt; its children are laid out as in a FrameLayout.
package miuix.flexible.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HyperCellLayout extends FrameLayout {
    public HyperCellLayout(Context context) {
        super(context);
    }

    public HyperCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
