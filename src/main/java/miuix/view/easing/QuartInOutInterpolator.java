/*
 * Doubles t, rises as 0.5 t^4 over the first half, then mirrors it; input 0.75 gives 0.96875.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class QuartInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float t = input * 2.0f;
        if (t < 1.0f) {
            return 0.5f * t * t * t * t;
        }
        return (((t - 2.0f) * (t - 2.0f) * (t - 2.0f) * (t - 2.0f)) - 2.0f) * (-0.5f);
    }
}
