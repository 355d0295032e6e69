/*
 * Half-cosine ease, (1 - cos(πt)) / 2; input 0.25 gives about 0.146.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class SineInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (-0.5f) * ((float) (Math.cos(3.141592653589793d * input) - 1.0d));
    }
}
