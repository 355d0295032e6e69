/*
 * Sizes a frame layout from the window's visible display area instead of the parent's measure
 * specs. On each measure, each dimension is capped at a configured maximum, or set to the visible
 * size minus a margin on both sides when that space is smaller. Both sizes are passed to the
 * superclass as exact specs.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.miui.cloudservice.R;

import miuix.smooth.SmoothFrameLayout;

public class SignDeductDialogHybridLayout extends SmoothFrameLayout {

    /**
     * Reused on every measure pass so measuring does not allocate a new rectangle each time.
     */
    private final Rect visibleFrame = new Rect();
    private final int maxWidth;
    private final int maxHeight;
    private final int horizontalMargin;
    private final int verticalMargin;

    public SignDeductDialogHybridLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        maxWidth = getResources().getDimensionPixelOffset(R.dimen.sign_deduct_dialog_max_width);
        maxHeight = getResources().getDimensionPixelOffset(R.dimen.sign_deduct_dialog_max_height);
        horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.sign_deduct_dialog_horizontal_margin);
        verticalMargin = getResources().getDimensionPixelOffset(R.dimen.sign_deduct_dialog_vertical_margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWindowVisibleDisplayFrame(visibleFrame);
        int width = visibleFrame.width();
        int height = visibleFrame.height();
        // Example: visible width 1080, margin 40, maximum 900 gives 1000 ≥ 900, so 900; with
        // maximum 1100 it gives 1000.
        if (width - 2 * horizontalMargin >= maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width - 2 * horizontalMargin, MeasureSpec.EXACTLY);
        }

        // Height follows the same rule as width, using the vertical margin.
        if (height - 2 * verticalMargin - maxHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height - 2 * verticalMargin, MeasureSpec.EXACTLY);
        }

        // Children are measured against these exact clamped sizes, not the original specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
