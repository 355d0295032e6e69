/*
 * Runs bounce-in over the first half and bounce-out over the second, each scaled to half the
 * output; input 0.5 gives 0.5.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class BounceInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return new BounceInInterpolator().getInterpolation(input * 2.0f) * 0.5f;
        }
        return (new BounceOutInterpolator().getInterpolation((input * 2.0f) - 1.0f) * 0.5f) + 0.5f;
    }
}
