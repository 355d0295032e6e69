/*
 * A WebView that clips its drawing to a rectangle with rounded bottom corners when the device
 * reports round corners. The radius comes from a dimension resource at construction or on a later
 * updateCornerRadius call, and onSizeChanged records the view size. onDraw combines both, so no
 * clipping happens before the first size change.
 */
package com.miui.cloudservice.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.DeviceUtils;
import com.miui.cloudservice.util.UiUtils;

public class RoundCornersWebView extends WebView {
    private float[] cornerRadii;
    private Context context;
    private RectF rect = new RectF();
    private float radius = 0f;
    Path path = new Path();
    private boolean roundCorners = false;

    public RoundCornersWebView(Context context) {
        super(context);
        init(context);
    }

    public RoundCornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void updateCornerRadius() {
        // Scaled by 1.1, so a 20 px dimension gives a 22 px radius.
        radius = context.getResources().getDimensionPixelSize(R.dimen.web_view_corner_radius) * 1.1f;
        // Only the bottom corners are rounded.
        cornerRadii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        // Runs on every call, so calling this again also repeats the force-dark step.
        UiUtils.applyWebForceDark(context, this);
    }

    public void init(Context context) {
        this.context = context;
        updateCornerRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero dimension gives a zero radius, which skips clipping entirely.
        if (this.roundCorners && this.radius > 0) {
            this.path.reset();
            // The clip rectangle is shifted by the scroll offset because the canvas is translated
            // by scrollX and scrollY during drawing; without it the rounded corners would scroll away with the
            // content.
            this.path.addRoundRect(new RectF(this.getScrollX(), this.getScrollY(), this.getScrollX() + this.rect.width(), this.getScrollY() + this.rect.height()), cornerRadii, android.graphics.Path.Direction.CW);
            canvas.clipPath(this.path);
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // The round-corner check is redone on each size change. The rect keeps only width and
        // height because onDraw adds the scroll offset itself.
        this.roundCorners = DeviceUtils.isRoundCorner(this.context);
        this.rect.set(0, 0, w, h);
    }
}
