// Stand-in for the maker's com.miui.support.drawable.AnimationSupport: whether the device turned animations off.
package com.miui.support.drawable;

import android.animation.ValueAnimator;

public class AnimationSupport {
    private AnimationSupport() {
    }

    /** True when the animator duration scale is 0 (developer options, battery saver). */
    public static boolean isAnimationDisabled() {
        return !ValueAnimator.areAnimatorsEnabled();
    }
}
