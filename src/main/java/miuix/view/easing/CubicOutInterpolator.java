/*
 * Cubic ease-out, (t - 1)^3 + 1; input 0.5 gives 0.875.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class CubicOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float f = input - 1.0f;
        return (f * f * f) + 1.0f;
    }
}
