/*
 * Draws a ring of colored arcs clockwise from 12 o'clock, one per segment and sized by its ratio,
 * and fills the rest of the circle with the background color. setData stores the list and color
 * and redraws. onDraw cuts the total sweep off at one full turn.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ColorfulRingView extends View {
    /**
     * Stroke width in pixels; onDraw also insets the arc bounds by this amount, so the stroke,
     * centered on those bounds, stays inside the view.
     */
    private static final int STROK_WEIGHT = 14;
    
    private Paint paint;
    private List<ArcSegment> segments;
    private RectF arcRect;
    private int backgroundColor;
    
    /**
     * ratio is a fraction of the full circle, so 0.25 sweeps 90 degrees.
     */
    public static class ArcSegment {
        public int color = 0;
        public float ratio = 0f;
    }
    
    public ColorfulRingView(Context context) {
        super(context);
        init();
    }
    
    public ColorfulRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        arcRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROK_WEIGHT);
    }
    
    public void setData(List<ArcSegment> list, int bgColor) {
        // A null list is ignored, keeping the previous segments and background color.
        if (isValid(list)) {
            segments = list;
            backgroundColor = bgColor;
            invalidate();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }
    
    private boolean isValid(List<ArcSegment> list) {
        return list != null;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until the view has a non-zero width and height.
        if (getWidth() * getHeight() > 0) {
            arcRect.set(STROK_WEIGHT, STROK_WEIGHT, getWidth() - STROK_WEIGHT, getHeight() - STROK_WEIGHT);
            // draw color arcs
            if (isValid(segments)) {
                float startAngle = -90; // starts from "12" o'clock
                float sweepAngle = 0;
                for (ArcSegment segment : segments) {
                    paint.setColor(segment.color);
                    sweepAngle = segment.ratio * 360;
                    // The ring ends at 270 degrees, one turn from -90, so a segment that would
                    // pass it is cut short: ratios 0.6 and 0.6 give sweeps of 216 and then 144
                    // rather than 216, ending exactly at 270.
                    if (startAngle + sweepAngle > 270) {
                        sweepAngle = 270 - startAngle;
                    }
                    canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
                    startAngle += sweepAngle;
                    if (startAngle > 270) {
                        break;
                    }
                }
                // Fills from where the segments stop to 270; one segment of 0.25 ends at 0, so the
                // background sweeps 270 degrees. When the segments reach 270, this sweep is 0.
                if (startAngle <= 270) {
                    paint.setColor(backgroundColor);
                    canvas.drawArc(arcRect, startAngle, 270 - startAngle, false, paint);
                }
            }
        }
    }
}
