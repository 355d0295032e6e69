/*
 * Quartic ease-in, t to the fourth; input 0.5 gives 0.0625.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class QuartInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * input * input;
    }
}
