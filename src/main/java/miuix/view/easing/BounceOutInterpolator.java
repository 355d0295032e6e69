/*
 * Maps animation progress to a bounce-out curve made of four parabolas with the same 7.5625
 * coefficient, split at 4/11, 8/11 and 10/11.
 */
package miuix.view.easing;

import android.view.animation.Interpolator;

public class BounceOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input < 0.36363636363636365d) {
            return 7.5625f * input * input;
        }
        if (input < 0.7272727272727273d) {
            // Each later piece is a smaller bounce: input 0.5 gives 7.5625 × 0.0455² + 0.75 ≈
            // 0.766.
            float shifted = (float) (input - 0.5454545454545454d);
            return (7.5625f * shifted * shifted) + 0.75f;
        }
        if (input < 0.9090909090909091d) {
            float shifted = (float) (input - 0.8181818181818182d);
            return (7.5625f * shifted * shifted) + 0.9375f;
        }
        // At input 1, shifted is about 0.0455, giving 0.015625 + 0.984375 = 1.
        float shifted = (float) (input - 0.9545454545454546d);
        return (7.5625f * shifted * shifted) + 0.984375f;
    }
}
