/*
 * Quadratic ease-in, t squared; input 0.5 gives 0.25.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class QuadInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
