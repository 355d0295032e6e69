/*
 * Draws a card: a rounded shape filled with a solid color, with the state-dependent overlay from
 * CardStateDrawable painted over it in the same shape. Values come from XML through inflate, which
 * first lets the base class read its attributes and then reads fill color, insets, radius, corner
 * type and outline flag. After inflating and after cloning, these values are copied into a
 * CardDrawableState, which getConstantState hands out; newDrawable copies that state, and the copy
 * constructor rebuilds the fields from it. The insets are reported as padding, and the outline
 * follows the same clip path or radius.
 */
package com.miui.support.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import com.miui.cloudservice.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardDrawable extends CardStateDrawable {
    /**
     * Paint for the solid fill under the state overlay; its color is fillColor and its style FILL.
     */
    private final Paint fillPaint;
    /**
     * Holds the four inset sizes as left, top, right and bottom rather than a position; getPadding
     * hands them out unchanged.
     */
    private final Rect insetRect;
    /**
     * State returned by getConstantState; it is a separate object from the base class's own state,
     * which this class never returns.
     */
    private CardDrawableState drawableState;

    private int fillColor;
    private int insetLeft;
    private int insetRight;
    private int insetTop;
    private int insetBottom;
    /**
     * Radius read from android:radius; it is passed to setCornerRadiusAndType, so it also becomes
     * the base cornerRadius.
     */
    private int cardRadius;
    /**
     * True by default, so getOutline follows the card shape unless XML sets outlineEnabled to
     * false.
     */
    private boolean outlineEnabled;

    /**
     * The base no-arg constructor has already run init, so the base state exists before these
     * fields are set; card values stay at their defaults until inflate.
     */
    public CardDrawable() {
        this.fillPaint = new Paint();
        this.insetRect = new Rect();
        this.outlineEnabled = true;
        this.drawableState = new CardDrawableState();
    }

    /**
     * Writes the card fields, then the base color, radius and alpha fields, into drawableState so
     * that drawables made from it match this one. Intrinsic sizes are not written here.
     */
    private void copyFieldsToDrawableState() {
        CardDrawableState cardDrawableState = this.drawableState;
        cardDrawableState.fillColor = this.fillColor;
        cardDrawableState.cardRadius = this.cardRadius;
        cardDrawableState.insetLeft = this.insetLeft;
        cardDrawableState.insetTop = this.insetTop;
        cardDrawableState.insetRight = this.insetRight;
        cardDrawableState.insetBottom = this.insetBottom;
        cardDrawableState.cornerType = this.cornerType;
        cardDrawableState.outlineEnabled = this.outlineEnabled;
        copyBaseStateFields();
    }

    /**
     * Loads the card fields from a state and rebuilds what depends on them: the inset rect, the
     * fill paint color and the corner radii. setCornerRadiusAndType also sets the base
     * cornerRadius to cardRadius.
     */
    private void restoreFromState(CardDrawableState state) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillColor = state.fillColor;
        insetLeft = state.insetLeft;
        insetRight = state.insetRight;
        insetTop = state.insetTop;
        insetBottom = state.insetBottom;
        cardRadius = state.cardRadius;
        cornerType = state.cornerType;
        outlineEnabled = state.outlineEnabled;
        this.insetRect.set(insetLeft, insetTop, insetRight, insetBottom);
        this.fillPaint.setColor(fillColor);
        setCornerRadiusAndType(cardRadius, cornerType);
    }

    /**
     * Copies the base fields that the base state also keeps, so drawableState carries them too;
     * cornerType goes through copyFieldsToDrawableState instead.
     */
    private void copyBaseStateFields() {
        drawableState.backgroundColor = this.backgroundColor;
        drawableState.cornerRadius = this.cornerRadius;
        drawableState.normalAlpha = this.normalAlpha;
        drawableState.pressedAlpha = this.pressedAlpha;
        drawableState.hoveredAlpha = this.hoveredAlpha;
        drawableState.focusedAlpha = this.focusedAlpha;
        drawableState.activatedAlpha = this.activatedAlpha;
        drawableState.checkedAlpha = this.checkedAlpha;
        drawableState.hoveredCheckedAlpha = this.hoveredCheckedAlpha;
    }

    /**
     * Builds the card path from the base roundRect and cornerRadii and fills it first; super.draw
     * then rebuilds the same path and paints the state overlay on top, so the overlay's alpha
     * tints the fill.
     */
    public void draw(Canvas canvas) {
        if (isVisible()) {
            this.clipPath.reset();
            this.clipPath.addRoundRect(this.roundRect, this.cornerRadii, Path.Direction.CW);
            canvas.drawPath(this.clipPath, this.fillPaint);
        }
        super.draw(canvas);
    }

    /**
     * 0 is PixelFormat.UNKNOWN.
     */
    public int getOpacity() {
        return 0;
    }

    /**
     * Returns the card state rather than the base state, so cloning goes through
     * CardDrawableState.newDrawable and keeps the card fields.
     */
    public ConstantState getConstantState() {
        return this.drawableState;
    }

    /**
     * With the outline disabled the base Drawable outline is used. From API 30 the outline is the
     * clip path, so any corner type holds. From 24 to 29 it is one rounded rect with cardRadius
     * on every corner. Below 24 it is left unset.
     */
    public void getOutline(Outline outline) {
        if (!this.outlineEnabled) {
            super.getOutline(outline);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            outline.setPath(this.clipPath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses the full bounds, not roundRect, so base padding does not shrink this outline.
            outline.setRoundRect(getBounds(), (float) this.cardRadius);
        }
    }

    /**
     * Reports the insets as padding; returning true tells the caller that padding is present even
     * when every inset is 0.
     */
    public boolean getPadding(Rect padding) {
        padding.set(this.insetRect);
        return true;
    }

    /**
     * Runs the base inflate first, so the base fields are set, including cornerRadius from the
     * same android:radius; then reads the card attributes. Both classes read android:color, so
     * fill and overlay start from the same color.
     */
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        super.inflate(r, parser, attrs, theme);
        TypedArray a = theme != null ? theme.obtainStyledAttributes(attrs, R.styleable.CardDrawable, 0, 0) : r.obtainAttributes(attrs, R.styleable.CardDrawable);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillColor = a.getColor(R.styleable.CardDrawable_android_color, Color.BLACK);
        this.insetLeft = a.getDimensionPixelSize(R.styleable.CardDrawable_android_insetLeft, 0);
        this.insetRight = a.getDimensionPixelSize(R.styleable.CardDrawable_android_insetRight, 0);
        this.insetTop = a.getDimensionPixelSize(R.styleable.CardDrawable_android_insetTop, 0);
        this.insetBottom = a.getDimensionPixelSize(R.styleable.CardDrawable_android_insetBottom, 0);
        this.cardRadius = a.getDimensionPixelSize(R.styleable.CardDrawable_android_radius, 0);
        // Defaults to 0, which updateCornerRadii treats like any type other than 2, 3 or 4: all
        // four corners rounded.
        this.cornerType = a.getInteger(R.styleable.CardDrawable_cornerType, 0);
        this.outlineEnabled = a.getBoolean(R.styleable.CardDrawable_outlineEnabled, true);
        this.insetRect.set(this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        this.fillPaint.setColor(this.fillColor);
        // Must run before copyFieldsToDrawableState, since it sets the base cornerRadius and
        // cornerType that the state copy reads.
        setCornerRadiusAndType(this.cardRadius, this.cornerType);
        copyFieldsToDrawableState();
        a.recycle();
    }

    /**
     * Clone path: super copies the base values from orig, then the card values are restored and
     * everything is written back into a fresh drawableState, so the clone and orig do not share a
     * state object.
     */
    public CardDrawable(CardDrawableState orig, Resources res) {
        super(orig, res);
        this.fillPaint = new Paint();
        this.insetRect = new Rect();
        this.outlineEnabled = true;
        this.drawableState = new CardDrawableState(orig);
        restoreFromState(orig);
        copyFieldsToDrawableState();
    }

    /**
     * Card values kept for cloning; extending the base state means the base copy constructor also
     * copies colors, alphas and intrinsic sizes.
     */
    public static final class CardDrawableState extends CardStateDrawableState {
        int fillColor;
        int cardRadius;
        int insetLeft;
        int insetTop;
        int insetRight;
        int insetBottom;
        int cornerType;
        /**
         * Default true matches the default in CardDrawable itself.
         */
        boolean outlineEnabled = true;

        CardDrawableState(CardDrawableState orig) {
            super(orig);
            this.fillColor = orig.fillColor;
            this.insetLeft = orig.insetLeft;
            this.insetRight = orig.insetRight;
            this.insetTop = orig.insetTop;
            this.insetBottom = orig.insetBottom;
            this.cardRadius = orig.cardRadius;
            this.cornerType = orig.cornerType;
            this.outlineEnabled = orig.outlineEnabled;
        }

        public CardDrawableState() {

        }

        /**
         * 0: no configuration change is reported as affecting this state.
         */
        public int getChangingConfigurations() {
            return 0;
        }

        /**
         * Builds a drawable that holds this state's values.
         */
        public Drawable newDrawable() {
            return newDrawable(null);
        }

        /**
         * Passes a copy of this state, so changes in the new drawable do not reach this one.
         */
        public Drawable newDrawable(Resources res) {
            return new CardDrawable(new CardDrawableState(this), res);
        }
    }
}
