/*
 * Exponential ease-in, 2^(10(t - 1)); input 0 returns exactly 0, since the formula alone gives
 * 2^-10.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class ExpoInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input == 0.0f) {
            return 0.0f;
        }
        return (float) Math.pow(2.0d, (input - 1.0f) * 10.0f);
    }
}
