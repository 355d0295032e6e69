/*
 * Mirrors bounce-out in time and value, f(t) = 1 - out(1 - t), so bounces come near the start.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class BounceInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0f - new BounceOutInterpolator().getInterpolation(1.0f - input);
    }
}
