// Stand-in for the maker's miuix.provision.CustomDispatchFrameLayout: a FrameLayout that takes no touches while its setup page animation runs.
package miuix.provision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomDispatchFrameLayout extends FrameLayout {
    private ProvisionAnimHelper animHelper;

    public CustomDispatchFrameLayout(Context context) {
        super(context);
    }

    public CustomDispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvisionAnimHelper(ProvisionAnimHelper animHelper) {
        this.animHelper = animHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (animHelper != null && !animHelper.isAnimEnded()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
