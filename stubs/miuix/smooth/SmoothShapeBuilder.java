// Stand-in for the maker's miuix.smooth.SmoothShapeBuilder: outlines of rounded rectangles (here with circular corners, not the maker's smoothed curve).
package miuix.smooth;

import android.graphics.Path;
import android.graphics.RectF;

public class SmoothShapeBuilder {
    /** A rectangle and its eight corner radii, clockwise from top-left. */
    public static class Outline {
        final RectF rect = new RectF();
        final float[] radii = new float[8];
    }

    /** The rectangle inset by the given amounts, with square corners. */
    public Outline buildOutline(RectF bounds, float smoothness, float insetX, float insetY) {
        return buildOutline(bounds, new float[8], insetX, insetY);
    }

    /** The rectangle inset by the given amounts, corner radii shrunk by the inset. */
    public Outline buildOutline(RectF bounds, float[] radii, float insetX, float insetY) {
        Outline outline = new Outline();
        outline.rect.set(bounds.left + insetX, bounds.top + insetY, bounds.right - insetX, bounds.bottom - insetY);
        for (int i = 0; i < 8 && i < radii.length; i++) {
            outline.radii[i] = Math.max(0f, radii[i] - (i % 2 == 0 ? insetX : insetY));
        }
        return outline;
    }

    /** Fills path (reset first) with the outline and returns it. */
    public Path buildPath(Path path, Outline outline) {
        if (path == null) {
            path = new Path();
        }
        path.reset();
        path.addRoundRect(outline.rect, outline.radii, Path.Direction.CW);
        return path;
    }
}
