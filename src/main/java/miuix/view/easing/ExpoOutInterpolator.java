/*
 * Exponential ease-out, 1 - 2^(-10t); input 1 returns exactly 1, as the formula alone gives about
 * 0.999.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class ExpoOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input == 1.0f) {
            return 1.0f;
        }
        return (float) ((-Math.pow(2.0d, input * (-10.0f))) + 1.0d);
    }
}
