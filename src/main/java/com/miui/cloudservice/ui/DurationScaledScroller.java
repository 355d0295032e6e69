/*
 * Replaces the duration of every startScroll call with a stored base duration multiplied by a
 * scale factor, so callers can speed up or slow down scrolls they don't control.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * MIUI NOTE: customize Scroller to control the speed of scroll.
 */
public class DurationScaledScroller extends Scroller {
    private double durationScale;
    private int duration;

    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        durationScale = 1.0;
        duration = 1000;
    }

    public void setDurationScale(double durationScale) {
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored. With the defaults, 1000 ms times 1.0 gives 1000 ms;
        // after setDurationScale(0.5), the same scroll takes 500 ms.
        super.startScroll(startX, startY, dx, dy, (int) (this.duration * durationScale));
    }

    public void setDuration(int ms) {
        this.duration = ms;
    }
}
