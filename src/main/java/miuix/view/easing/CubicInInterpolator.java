/*
 * Cubic ease-in, t cubed; input 0.5 gives 0.125.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class CubicInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * input;
    }
}
