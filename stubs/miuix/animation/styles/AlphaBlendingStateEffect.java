// Stand-in for the maker's miuix.animation.styles.AlphaBlendingStateEffect: picks the alpha of a drawable's state (pressed, hovered, focused, checked, activated) and hands it, animated or not, to its observer.
package miuix.animation.styles;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

public class AlphaBlendingStateEffect {
    private static final long DURATION = 150;

    public float normalAlpha;
    public float pressedAlpha;
    public float hoveredAlpha;
    public float focusedAlpha;
    public float checkedAlpha;
    public float activatedAlpha;
    public float hoveredCheckedAlpha;

    private final AlphaObserver observer;
    private boolean enableAnim = true;
    private float currentAlpha;
    private float targetAlpha;
    private ValueAnimator animator;

    public interface AlphaObserver {
        void onAlphaChanged(float alpha);
    }

    public AlphaBlendingStateEffect(AlphaObserver observer) {
        this.observer = observer;
    }

    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /** Starts from the normal alpha, after the alpha fields are set. */
    public void initStates() {
        stop();
        currentAlpha = normalAlpha;
        targetAlpha = normalAlpha;
        observer.onAlphaChanged(currentAlpha);
    }

    /** Nothing to draw: the observer draws with the alpha it was given. */
    public void draw(Canvas canvas) {
    }

    /** Returns whether the state changes the alpha. */
    public boolean onStateChange(int[] state) {
        boolean pressed = false;
        boolean hovered = false;
        boolean focused = false;
        boolean checked = false;
        boolean activated = false;
        for (int s : state) {
            pressed |= s == android.R.attr.state_pressed;
            hovered |= s == android.R.attr.state_hovered;
            focused |= s == android.R.attr.state_focused;
            checked |= s == android.R.attr.state_checked;
            activated |= s == android.R.attr.state_activated;
        }
        float alpha = pressed ? pressedAlpha
                : hovered && checked ? hoveredCheckedAlpha
                : hovered ? hoveredAlpha
                : focused ? focusedAlpha
                : checked ? checkedAlpha
                : activated ? activatedAlpha
                : normalAlpha;
        if (alpha == targetAlpha) {
            return false;
        }
        targetAlpha = alpha;
        stop();
        if (enableAnim) {
            animator = ValueAnimator.ofFloat(currentAlpha, alpha);
            animator.setDuration(DURATION);
            animator.addUpdateListener(a -> {
                currentAlpha = (float) a.getAnimatedValue();
                observer.onAlphaChanged(currentAlpha);
            });
            animator.start();
        } else {
            jumpToCurrentState();
        }
        return true;
    }

    public void jumpToCurrentState() {
        stop();
        currentAlpha = targetAlpha;
        observer.onAlphaChanged(currentAlpha);
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
