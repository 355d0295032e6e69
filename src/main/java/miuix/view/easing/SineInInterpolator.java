/*
 * Quarter-cosine ease-in, 1 - cos(t·π/2); input 0.5 gives about 0.293.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class SineInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (-((float) Math.cos(1.5707963267948966d * input))) + 1.0f;
    }
}
