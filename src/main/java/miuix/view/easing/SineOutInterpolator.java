/*
 * Quarter-sine ease-out, sin(t·π/2); input 0.5 gives about 0.707.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class SineOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(1.5707963267948966d * input);
    }
}
