/*
 * Wraps another drawable and, once shadow drawing is enabled and a paint has been set, paints
 * three segments over it after the wrapped content. The segments are a band above the bounds, a
 * band below them and one spanning the bounds, all across the same horizontal span. setShadowStyle
 * supplies the paint, band heights, side insets and corner radius. setHorizontalInsets gives the
 * span and mirroring, and setRoundedCorners chooses which corners of the middle segment's hole are
 * rounded. Each segment is filled with the paint in its own layer, then overdrawn with a hole
 * shape using a transfer mode.
 */
package miuix.preference.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class RoundedCornerMaskDrawable extends DrawableWrapper {
    /**
     * Shared by every segment; draw adds nothing while it is null, and its transfer mode is
     * changed only for the duration of each segment.
     */
    private Paint paint;
    /**
     * Heights in pixels of the bands drawn just above and just below the wrapped bounds.
     */
    private int topExtent;
    private int bottomExtent;
    /**
     * Side paddings of each segment's hole; the two swap sides when mirrored is set.
     */
    private int leftInset;
    private int rightInset;
    /**
     * Applied only in the middle segment, because the outer bands pass false for both rounding
     * flags.
     */
    private int cornerRadius;
    /**
     * Horizontal span of every segment in canvas coordinates, independent of getBounds; when both
     * are 0, draw skips all segments.
     */
    private int left;
    private int right;
    private boolean mirrored;
    private boolean roundTop = false;
    private boolean roundBottom = false;
    /**
     * Off by default, so only the wrapped drawable is drawn until setShadowEnabled(true).
     */
    private boolean shadowEnabled = false;

    public RoundedCornerMaskDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * Only stores the values; nothing here invalidates, so they take effect on the next draw.
     */
    public void setShadowStyle(Paint paint, int topExtent, int bottomExtent, int leftInset, int rightInset, int cornerRadius) {
        this.paint = paint;
        this.topExtent = topExtent;
        this.bottomExtent = bottomExtent;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable is drawn first, so the segments paint over it.
        super.draw(canvas);

        if (!this.shadowEnabled || this.paint == null) return;

        if (this.left != 0 || this.right != 0) {
            Rect bounds = getBounds();
            this.drawShadowSegment(canvas,
                    this.left,
                    bounds.top - this.topExtent,
                    this.right,
                    bounds.top,
                    false,
                    false,
                    true,
                    this.mirrored);

            this.drawShadowSegment(canvas,
                    this.left,
                    bounds.bottom,
                    this.right,
                    bounds.bottom + this.bottomExtent,
                    false,
                    false,
                    true,
                    this.mirrored);

            // The middle segment uses XOR: where the hole overlaps the opaque fill both are
            // cleared, leaving the side strips and the corner areas outside a rounded hole.
            this.drawShadowSegment(canvas,
                    this.left,
                    bounds.top,
                    this.right,
                    bounds.bottom,
                    this.roundTop,
                    this.roundBottom,
                    false,
                    this.mirrored);
        }
    }

    public void setHorizontalInsets(int left, int right, boolean mirrored) {
        this.mirrored = mirrored;
        this.left = left;
        this.right = right;
    }

    public void setRoundedCorners(boolean top, boolean bottom) {
        this.roundTop = top;
        this.roundBottom = bottom;
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    private void drawShadowSegment(Canvas canvas, int left, int top, int right, int bottom, boolean roundTop, boolean roundBottom, boolean erase, boolean mirror) {
        float tl = top;
        float bl = bottom;
        RectF rect = new RectF(left, tl, right, bl);

        // Example: left 0, right 1080, leftInset 16, rightInset 32 give a hole from 16 to 1048
        // when not mirrored and from 32 to 1064 when mirrored.
        int leftPadding = mirror ? this.rightInset : this.leftInset;
        int rightPadding = mirror ? this.leftInset : this.rightInset;

        RectF holeRect = new RectF(
                left + leftPadding,
                tl,
                right - rightPadding,
                bl
        );
        Path roundPath = new Path();
        float radius = roundTop ? this.cornerRadius : 0f;
        float radiusTile = roundBottom ? this.cornerRadius : 0f;
        // In Path's radii order the first four values set the top-left and top-right corners and
        // the last four the bottom-right and bottom-left, so roundTop and roundBottom act
        // independently.
        roundPath.addRoundRect(holeRect,
                new float[]{radius, radius, radius, radius, radiusTile, radiusTile, radiusTile, radiusTile},
                Path.Direction.CW);

        // The offscreen layer bounded by rect keeps the transfer mode combining only with this
        // segment's fill, not with the wrapped drawable; the layer is composited back with the
        // paint on restore.
        int layer = canvas.saveLayer(rect, this.paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(rect, this.paint);
        if (erase) {
            // SRC redraws the hole with the same paint, so the outer bands stay filled across
            // their whole width.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        }

        canvas.drawPath(roundPath, this.paint);

        // The mode is cleared before restoring, so the shared paint starts the next segment, and
        // any later use, without SRC or XOR.
        this.paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }
}
