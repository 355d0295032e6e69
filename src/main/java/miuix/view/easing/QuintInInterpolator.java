/*
 * Quintic ease-in, t to the fifth; input 0.5 gives 0.03125.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class QuintInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * input * input * input;
    }
}
