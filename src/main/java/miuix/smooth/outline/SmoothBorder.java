/*
 * Turns a rectangle into a smooth-cornered outline using SmoothShapeBuilder, then draws either a
 * stroke along that outline or a clip region that covers the bounds outside it. Corner radii,
 * smoothness, stroke width, stroke colour and stroke alpha are set first, and updatePath then
 * rebuilds the cached stroke and clip paths. drawClip and drawStroke only draw these cached paths,
 * so updatePath must run after any setting changes. getPath builds a new path and leaves the
 * cached state alone.
 */
package miuix.smooth.outline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import miuix.smooth.SmoothShapeBuilder;

public class SmoothBorder {
    private float[] cornerRadii;
    private float smoothness;

    private int strokeWidth = 0;
    private int strokeColor = 0;

    private Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path strokePath;
    private Path clipPath;

    private SmoothShapeBuilder shapeBuilder;

    private android.graphics.RectF bounds;

    public SmoothBorder() {
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePath = new Path();
        clipPath = new Path();

        shapeBuilder = new SmoothShapeBuilder();

        bounds = new android.graphics.RectF();
    }

    public void setCornerRadii(float[] radii) {
        cornerRadii = radii;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    public void updatePath(Rect area) {
        // Grows the area by half a pixel on each side, so Rect(0,0,100,50) becomes
        // RectF(-0.5,-0.5,100.5,50.5).
        bounds.set(area.left - 0.5f, area.top - 0.5f, area.right + 0.5f, area.bottom + 0.5f);

        // A stroke counts only when width, paint alpha and colour alpha are all nonzero;
        // drawStroke and getPath repeat this test so their insets match.
        final boolean shouldDrawStroke =
                strokeWidth != 0 && strokePaint.getAlpha() != 0 && Color.alpha(strokeColor) != 0;

        float strokeInset = 0.5f;
        if (shouldDrawStroke) {
            // The stroke is centred on the path, so insetting by half its width keeps it inside
            // the bounds: width 4 gives an inset of 0.5 + 2 = 2.5.
            strokeInset += (float) strokeWidth / 2;
        }

        strokePath = buildPath(strokePath, bounds, cornerRadii, smoothness, strokeInset, strokeInset);

        if (clipPath != null) {
            clipPath.reset();
        } else {
            clipPath = new Path();
        }

        // The clip covers the part of the bounds that lies outside the smooth outline
        clipPath.addRect(bounds, Path.Direction.CW);
        // Subtracting the outline from the full rectangle leaves only the corner regions outside
        // the smooth shape.
        clipPath.op(strokePath, Path.Op.DIFFERENCE);
    }

    public float getSmoothness() {
        return smoothness;
    }

    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    private Path buildPath(Path path, RectF bounds, float[] radii, float smoothness,
            float sideInsetX, float sideInsetY) {
        SmoothShapeBuilder.Outline outline;
        // With null radii the outline comes from smoothness alone; otherwise the radii are used
        // and the smoothness field is not passed.
        if (radii == null) {
            outline = shapeBuilder.buildOutline(bounds, smoothness, sideInsetX, sideInsetY);
        } else {
            outline = shapeBuilder.buildOutline(bounds, radii, sideInsetX, sideInsetY);
        }

        return shapeBuilder.buildPath(path, outline);
    }

    public void drawClip(Canvas canvas, Xfermode xfermode) {
        clipPaint.setXfermode(xfermode);
        canvas.drawPath(clipPath, clipPaint);
        // Clearing the mode keeps it from carrying over into later clip draws.
        clipPaint.setXfermode(null);
    }

    public void drawStroke(Canvas canvas) {
        final boolean shouldDrawStroke =
                strokeWidth != 0 && strokePaint.getAlpha() != 0 && Color.alpha(strokeColor) != 0;
        if (shouldDrawStroke) {
            canvas.save();
            strokePaint.setStrokeWidth(strokeWidth);
            final int alpha = strokePaint.getAlpha();
            strokePaint.setColor(strokeColor);
            // Scales the colour's alpha by the alpha from setAlpha: colour alpha 128 with paint
            // alpha 128 gives 64.
            strokePaint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
            canvas.drawPath(strokePath, strokePaint);
            // Restores the setAlpha value so the next draw scales from it again instead of from
            // the combined value.
            strokePaint.setAlpha(alpha);
            canvas.restore();
        }
    }

    /**
     * Unlike updatePath, this skips the half-pixel expansion and returns a new Path on each call.
     */
    public Path getPath(Rect bounds) {
        final boolean shouldDrawStroke =
                strokeWidth != 0 && strokePaint.getAlpha() != 0 && Color.alpha(strokeColor) != 0;
        float strokeInset = 0.5f;
        if (shouldDrawStroke) {
            strokeInset += (float) strokeWidth / 2;
        }

        return buildPath(new Path(), new RectF(bounds), cornerRadii, smoothness,
                strokeInset, strokeInset);
    }
}
