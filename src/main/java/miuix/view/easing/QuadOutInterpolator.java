/*
 * Quadratic ease-out, -t(t - 2); input 0.5 gives 0.75.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class QuadOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (-input) * (input - 2.0f);
    }
}
