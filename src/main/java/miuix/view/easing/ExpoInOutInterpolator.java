/*
 * Exponential ease-in over the first half and mirrored ease-out over the second; inputs 0 and 1
 * are returned exactly because the formula gives about 0.0005 and 0.9995 there.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class ExpoInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        double result;
        if (input == 0.0f) {
            return 0.0f;
        }
        if (input == 1.0f) {
            return 1.0f;
        }
        float t = input * 2.0f;
        if (t < 1.0f) {
            result = Math.pow(2.0d, (t - 1.0f) * 10.0f);
        } else {
            result = (-Math.pow(2.0d, (t - 1.0f) * (-10.0f))) + 2.0d;
        }
        // Input 0.25 gives 2^-5 times 0.5, about 0.0156.
        return (float) result * 0.5f;
    }
}
