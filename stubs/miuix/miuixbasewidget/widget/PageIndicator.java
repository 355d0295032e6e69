// Stand-in for the maker's miuix.miuixbasewidget.widget.PageIndicator: a row of dots, one a page, the current one opaque; a tapped dot selects its page.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {
    private OnPageChangeListener listener;
    private int currentPosition;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorCount(int count) {
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF808080);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            final int position = i;
            dot.setOnClickListener(v -> {
                setCurrentPosition(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            });
            addView(dot, params);
        }
        setCurrentPosition(Math.min(currentPosition, Math.max(count - 1, 0)));
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
        }
    }

    /** Moves the highlight part of the way towards the next dot while a page is dragged. */
    public void setCurrentPositionOffset(float offset) {
        if (currentPosition < getChildCount()) {
            getChildAt(currentPosition).setAlpha(1f - 0.7f * offset);
        }
        if (currentPosition + 1 < getChildCount()) {
            getChildAt(currentPosition + 1).setAlpha(0.3f + 0.7f * offset);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }
}
