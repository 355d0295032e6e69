// Stand-in for the maker's animation library entry miuix.animation.Folme (obfuscated miuix.animation.d): touch and hover feedback of views, on ViewPropertyAnimator.
package miuix.animation;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import miuix.animation.base.AnimConfig;

public class Folme {
    private static final long DURATION = 150;
    private static final Map<View, TouchStyle> TOUCH_STYLES = new WeakHashMap<>();
    private static final Map<View, HoverStyle> HOVER_STYLES = new WeakHashMap<>();

    private Folme() {
    }

    /** The styles of the first view; one view keeps one touch and one hover style. */
    public static IFolme useAt(View... views) {
        final View view = views[0];
        return new IFolme() {
            @Override
            public ITouchStyle touch() {
                synchronized (TOUCH_STYLES) {
                    TouchStyle style = TOUCH_STYLES.get(view);
                    if (style == null) {
                        style = new TouchStyle(view);
                        TOUCH_STYLES.put(view, style);
                    }
                    return style;
                }
            }

            @Override
            public IHoverStyle hover() {
                synchronized (HOVER_STYLES) {
                    HoverStyle style = HOVER_STYLES.get(view);
                    if (style == null) {
                        style = new HoverStyle(view);
                        HOVER_STYLES.put(view, style);
                    }
                    return style;
                }
            }
        };
    }

    /** Pressed: the view shrinks to its down scale and takes the press colour over its background. */
    private static final class TouchStyle implements ITouchStyle {
        private final View view;
        private float downScale = 0.9f;
        private float upScale = 1f;
        private int pressColor = Color.TRANSPARENT;

        TouchStyle(View view) {
            this.view = view;
        }

        @Override
        public ITouchStyle setScale(float scale, TouchType... types) {
            if (types.length == 0) {
                downScale = scale;
            }
            for (TouchType type : types) {
                if (type == TouchType.DOWN) {
                    downScale = scale;
                } else {
                    upScale = scale;
                }
            }
            return this;
        }

        @Override
        public ITouchStyle setBackgroundColor(float alpha, float red, float green, float blue) {
            pressColor = Color.argb((int) (alpha * 255), (int) (red * 255), (int) (green * 255), (int) (blue * 255));
            return this;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void handleTouchOf(View target, AnimConfig... configs) {
            // The configs are ignored in this stub, so every press plays the same fixed 150 ms
            // ViewPropertyAnimator scale, unlike miuix, where an AnimConfig sets how the animation
            // runs.
            target.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        press(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        press(false);
                        break;
                    default:
                        break;
                }
                return false;
            });
        }

        private void press(boolean down) {
            float scale = down ? downScale : upScale;
            view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
            Drawable background = view.getBackground();
            if (background != null && pressColor != Color.TRANSPARENT) {
                if (down) {
                    background.setTint(pressColor);
                } else {
                    background.setTintList(null);
                }
            }
        }

        @Override
        public void cancel() {
            view.animate().cancel();
            view.setScaleX(upScale);
            view.setScaleY(upScale);
        }
    }

    /** Hovered: the view dims slightly. */
    private static final class HoverStyle implements IHoverStyle {
        private final View view;

        HoverStyle(View view) {
            this.view = view;
        }

        @Override
        public IHoverStyle setEffect(HoverEffect effect) {
            // The effect is ignored in this stub, so every hover dims the view the same way,
            // unlike miuix, where the effect chooses the hover look.
            return this;
        }

        @Override
        public void hoverEnter(AnimConfig... configs) {
            view.animate().alpha(0.8f).setDuration(DURATION).start();
        }

        @Override
        public void hoverExit(AnimConfig... configs) {
            view.animate().alpha(1f).setDuration(DURATION).start();
        }

        @Override
        public void cancel() {
            view.animate().cancel();
            view.setAlpha(1f);
        }
    }
}
