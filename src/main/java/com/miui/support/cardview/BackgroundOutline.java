/*
 * Supplies a view's outline by copying its background drawable's outline and then replacing the
 * outline alpha with a value. That value comes from the style's android:alpha attribute,
 * defaulting to 1, or is given directly through of(). A view with zero width or height leaves the
 * outline untouched. A detached view, or one with no background, still gets the alpha set.
 */
package com.miui.support.cardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import annotation.TypeMarker;

import com.miui.cloudservice.R;

@TargetApi(21)
@TypeMarker
public class BackgroundOutline extends ViewOutlineProvider {

    private float mAlpha;

    public BackgroundOutline(Context context, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(defStyleAttr, R.styleable.BackgroundOutline);
        mAlpha = ta.getFloat(R.styleable.BackgroundOutline_android_alpha, 1f);
        ta.recycle();
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Returning here also skips setAlpha, so a zero-sized view gets an outline with nothing
        // set on it at all.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }

        if (view.isAttachedToWindow()) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.getOutline(outline);
            }
        }

        outline.setAlpha(mAlpha);
    }

    /**
     * Returns a new provider carrying only the given alpha, without reading any style attributes;
     * this instance is not changed.
     */
    public BackgroundOutline of(float alpha) {
        return new BackgroundOutline(alpha);
    }

    private BackgroundOutline(float alpha) {
        mAlpha = alpha;
    }
}
