/*
 * Draws a rounded rectangle in one color whose alpha follows the view state: onStateChange hands
 * the state to an AlphaBlendingStateEffect built with this drawable as its observer, and alpha
 * arriving through onAlphaChanged is clamped into the paint before a redraw is requested. Color,
 * radius and per-state alphas come from XML in inflate, are pushed into the effect by
 * applyAlphaStates and are mirrored into a CardStateDrawableState by copyFieldsToState for
 * cloning. The shape is the bounds minus the padding, with corners chosen by cornerType.
 * Subclasses reuse roundRect, cornerRadii and clipPath to draw beneath it in the same shape.
 */
package com.miui.support.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import com.miui.cloudservice.R;

import miuix.animation.styles.AlphaBlendingStateEffect;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardStateDrawable extends Drawable implements AlphaBlendingStateEffect.AlphaObserver {
    /**
     * -1 selects no special type: updateCornerRadii rounds all four corners for any value other
     * than 2, 3 or 4.
     */
    protected int cornerType = -1;
    /**
     * Read once when the class loads; every instance passes the same value to its effect.
     */
    private static final boolean animEnabled = !AnimationSupport.isAnimationDisabled();
    protected int backgroundColor;
    protected int cornerRadius;
    protected float normalAlpha;
    protected float pressedAlpha;
    protected float hoveredAlpha;
    protected float focusedAlpha;
    protected float activatedAlpha;
    protected float checkedAlpha;
    protected float hoveredCheckedAlpha;
    /**
     * Bounds shrunk by the padding; set in onBoundsChange and used as the rectangle of the path.
     */
    protected final RectF roundRect = new RectF();
    /**
     * Eight values in Path.addRoundRect order: x and y radius for top-left, top-right,
     * bottom-right, bottom-left. A new array replaces it on each change; it is never edited in
     * place.
     */
    protected float[] cornerRadii = new float[8];
    /**
     * Rebuilt on each draw; CardDrawable also hands it to the outline on API 30 and up.
     */
    protected final Path clipPath = new Path();
    /**
     * Overlay paint: color from backgroundColor, alpha from the state effect.
     */
    private final Paint paint = new Paint();
    /**
     * -1 means no intrinsic size under the Drawable contract; it stays so when XML gives no width
     * or height.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private CardStateDrawableState cardStateDrawableState;
    private AlphaBlendingStateEffect acs = new AlphaBlendingStateEffect(this);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Values kept for cloning. cornerType and padding are not part of it, so a CardStateDrawable
     * clone starts with type -1 and no padding.
     */
    static class CardStateDrawableState extends ConstantState {
        int backgroundColor;
        int cornerRadius;
        float normalAlpha;
        float pressedAlpha;
        float hoveredAlpha;
        float focusedAlpha;
        float activatedAlpha;
        float checkedAlpha;
        float hoveredCheckedAlpha;
        int intrinsicWidth;
        int intrinsicHeight;

        CardStateDrawableState(CardStateDrawableState orig) {
            backgroundColor = orig.backgroundColor;
            cornerRadius = orig.cornerRadius;
            normalAlpha = orig.normalAlpha;
            pressedAlpha = orig.pressedAlpha;
            hoveredAlpha = orig.hoveredAlpha;
            focusedAlpha = orig.focusedAlpha;
            activatedAlpha = orig.activatedAlpha;
            checkedAlpha = orig.checkedAlpha;
            hoveredCheckedAlpha = orig.hoveredCheckedAlpha;
            intrinsicWidth = orig.intrinsicWidth;
            intrinsicHeight = orig.intrinsicHeight;
        }

        CardStateDrawableState() {

        }

        public int getChangingConfigurations() {
            return 0;
        }

        public Drawable newDrawable() {
            return new CardStateDrawable(new CardStateDrawableState(this), null);
        }

        public Drawable newDrawable(Resources res) {
            return new CardStateDrawable(new CardStateDrawableState(this), res);
        }
    }

    /**
     * Default construction: init writes the zero defaults into a new state and pushes them into
     * the effect; with cornerType -1 and radius 0 every radius is 0.
     */
    public CardStateDrawable() {
        acs.setEnableAnim(animEnabled);
        cardStateDrawableState = new CardStateDrawableState();
        init();
    }

    /**
     * setColor also replaces the paint alpha with the color's own alpha, so the state alpha is
     * lost until onAlphaChanged sets it again. initStates runs only after every alpha field is
     * set.
     */
    private void applyAlphaStates() {
        this.paint.setColor(this.backgroundColor);
        AlphaBlendingStateEffect alphaBlendingStateEffect = this.acs;
        alphaBlendingStateEffect.normalAlpha = this.normalAlpha;
        alphaBlendingStateEffect.pressedAlpha = this.pressedAlpha;
        alphaBlendingStateEffect.hoveredAlpha = this.hoveredAlpha;
        alphaBlendingStateEffect.focusedAlpha = this.focusedAlpha;
        alphaBlendingStateEffect.checkedAlpha = this.checkedAlpha;
        alphaBlendingStateEffect.activatedAlpha = this.activatedAlpha;
        alphaBlendingStateEffect.hoveredCheckedAlpha = this.hoveredCheckedAlpha;
        alphaBlendingStateEffect.initStates();
    }

    /**
     * Besides filling the state, recomputes cornerRadii from cornerRadius and cornerType, so each
     * caller also gets fresh radii.
     */
    private void copyFieldsToState() {
        CardStateDrawableState state = this.cardStateDrawableState;
        state.backgroundColor = this.backgroundColor;
        state.cornerRadius = this.cornerRadius;
        state.normalAlpha = this.normalAlpha;
        state.pressedAlpha = this.pressedAlpha;
        state.hoveredAlpha = this.hoveredAlpha;
        state.focusedAlpha = this.focusedAlpha;
        state.activatedAlpha = this.activatedAlpha;
        state.checkedAlpha = this.checkedAlpha;
        state.hoveredCheckedAlpha = this.hoveredCheckedAlpha;
        state.intrinsicWidth = this.intrinsicWidth;
        state.intrinsicHeight = this.intrinsicHeight;
        updateCornerRadii(this.cornerRadius, this.cornerType);
    }

    public int getCornerType() {
        return this.cornerType;
    }

    /**
     * Protected and called from the constructor, so an override would run before the subclass's
     * own fields are initialised.
     */
    protected void init() {
        copyFieldsToState();
        applyAlphaStates();
    }

    /**
     * Only stores the values; roundRect is not recomputed, so new padding shows after the next
     * bounds change.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    /**
     * Always stateful, so the view passes state changes through onStateChange to the effect.
     */
    public boolean isStateful() {
        return true;
    }

    /**
     * The effect draws first; then the path is rebuilt from roundRect and cornerRadii, so changes
     * to either show in this frame. While invisible the path is not painted, though acs.draw still
     * runs.
     */
    public void draw(Canvas canvas) {
        this.acs.draw(canvas);
        if (isVisible()) {
            this.clipPath.reset();
            this.clipPath.addRoundRect(this.roundRect, this.cornerRadii, Path.Direction.CW);
            canvas.drawPath(this.clipPath, this.paint);
        }
    }

    /**
     * Example: radius 16 with type 2 gives {16,16,16,16,0,0,0,0}, rounding only top-left and
     * top-right; type 4 rounds only bottom-right and bottom-left; type 3 gives all zeros, square
     * corners; any other type rounds all four.
     */
    protected void updateCornerRadii(int radius, int cornerType) {
        if (cornerType == 3) {
            this.cornerRadii = new float[8];
        } else if (cornerType == 2) {
            float r = (float) radius;
            this.cornerRadii = new float[]{r, r, r, r, 0.0f, 0.0f, 0.0f, 0.0f};
        } else if (cornerType == 4) {
            float r = (float) radius;
            this.cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, r, r, r, r};
        } else {
            float r = (float) radius;
            this.cornerRadii = new float[]{r, r, r, r, r, r, r, r};
        }
    }

    /**
     * Does nothing when the radius is unchanged. Rounds all four corners whatever cornerType is,
     * and leaves cornerType as it is.
     */
    public void setCornerRadius(int radius) {
        if (this.cornerRadius != radius) {
            this.cornerRadius = radius;
            this.cardStateDrawableState.cornerRadius = radius;
            float r = (float) radius;
            this.cornerRadii = new float[]{r, r, r, r, r, r, r, r};
            invalidateSelf();
        }
    }

    /**
     * No equality check here, so the radii are rebuilt and a redraw requested on every call.
     */
    public void setCornerRadiusAndType(int radius, int type) {
        this.cornerRadius = radius;
        this.cardStateDrawableState.cornerRadius = radius;
        this.cornerType = type;
        updateCornerRadii(radius, type);
        invalidateSelf();
    }

    public ConstantState getConstantState() {
        return this.cardStateDrawableState;
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    public int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    public int getOpacity() {
        return 0;
    }

    /**
     * Base inflate first, then this class's attributes. focusedAlpha defaults to hoveredAlpha, so
     * hoveredAlpha must be read before it; the other alphas default to 0, and width and height to
     * -1.
     */
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        super.inflate(r, parser, attrs, theme);
        TypedArray a = theme != null ? theme.obtainStyledAttributes(attrs, R.styleable.CardStateDrawable, 0, 0) : r.obtainAttributes(attrs, R.styleable.CardStateDrawable);
        this.backgroundColor = a.getColor(R.styleable.CardStateDrawable_android_color, Color.BLACK);
        this.cornerRadius = a.getDimensionPixelSize(R.styleable.CardStateDrawable_android_radius, 0);
        this.normalAlpha = a.getFloat(R.styleable.CardStateDrawable_normalAlpha, 0.0f);
        this.pressedAlpha = a.getFloat(R.styleable.CardStateDrawable_pressedAlpha, 0.0f);
        this.hoveredAlpha = a.getFloat(R.styleable.CardStateDrawable_hoveredAlpha, 0.0f);
        this.focusedAlpha = a.getFloat(R.styleable.CardStateDrawable_focusedAlpha, this.hoveredAlpha);
        this.activatedAlpha = a.getFloat(R.styleable.CardStateDrawable_activatedAlpha, 0.0f);
        this.checkedAlpha = a.getFloat(R.styleable.CardStateDrawable_checkedAlpha, 0.0f);
        this.hoveredCheckedAlpha = a.getFloat(R.styleable.CardStateDrawable_hoveredCheckedAlpha, 0.0f);
        this.intrinsicWidth = a.getDimensionPixelSize(R.styleable.CardStateDrawable_android_width, -1);
        this.intrinsicHeight = a.getDimensionPixelSize(R.styleable.CardStateDrawable_android_height, -1);
        a.recycle();
        // Alphas go into the effect before the state copy; cornerType is unchanged here, -1 on a
        // fresh drawable, so the radii are uniform until a subclass sets a type.
        applyAlphaStates();
        copyFieldsToState();
    }

    public void jumpToCurrentState() {
        this.acs.jumpToCurrentState();
    }

    /**
     * Clamps to 0..1, then scales: 0.5 gives 127 (127.5 truncated), 1.3 gives 255 and -0.2 gives
     * 0.
     */
    public void onAlphaChanged(float alpha) {
        this.paint.setAlpha((int) (Math.min(Math.max(alpha, 0.0f), 1.0f) * 255.0f));
        invalidateSelf();
    }

    /**
     * Example: bounds (0,0,100,50) with padding 8 on every side give roundRect (8,8,92,42).
     */
    protected void onBoundsChange(Rect bounds) {
        this.roundRect.set(bounds);
        RectF rectF = this.roundRect;
        rectF.left += (float) this.paddingLeft;
        rectF.top += (float) this.paddingTop;
        rectF.right -= (float) this.paddingRight;
        rectF.bottom -= (float) this.paddingBottom;
    }

    /**
     * Returns the effect's answer, which under the Drawable contract tells the view whether to
     * redraw.
     */
    protected boolean onStateChange(int[] state) {
        return this.acs.onStateChange(state);
    }

    /**
     * Returns this without copying its constant state, so the instance keeps using the same state
     * object.
     */
    public Drawable mutate() {
        return this;
    }

    /**
     * Copies orig's values into the fields, then writes them into a new state, so the clone shares
     * no state object with orig. cornerType is not in the state and stays -1.
     */
    CardStateDrawable(CardStateDrawableState orig, Resources res) {
        this.acs.setEnableAnim(animEnabled);
        this.backgroundColor = orig.backgroundColor;
        this.cornerRadius = orig.cornerRadius;
        this.normalAlpha = orig.normalAlpha;
        this.pressedAlpha = orig.pressedAlpha;
        this.hoveredAlpha = orig.hoveredAlpha;
        this.focusedAlpha = orig.focusedAlpha;
        this.activatedAlpha = orig.activatedAlpha;
        this.checkedAlpha = orig.checkedAlpha;
        this.hoveredCheckedAlpha = orig.hoveredCheckedAlpha;
        this.intrinsicWidth = orig.intrinsicWidth;
        this.intrinsicHeight = orig.intrinsicHeight;
        this.cardStateDrawableState = new CardStateDrawableState();
        copyFieldsToState();
        applyAlphaStates();
    }
}
