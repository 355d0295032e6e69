/*
 * A FrameLayout that holds the one child given at construction, placed by the supplied size and
 * gravity through FrameLayout.LayoutParams.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class CenteredFrameLayout extends FrameLayout {
    public CenteredFrameLayout(Context context, View childView, int childWidth, int childHeight, int gravity) {
        super(context);
        this.addCenteredView(childView, childWidth, childHeight, gravity);
    }

    private void addCenteredView(View child, int width, int height, int gravity) {
        // Gravity alone decides where the child sits; passing CENTER centres it.
        LayoutParams lp = new LayoutParams(width, height, gravity);
        child.setLayoutParams(lp);
        this.addView(child);
    }
}
