/*
 * Draws a segmented ring around a centred description view, with the ring sized to fit that view.
 * The description is inflated and centred at construction, and a LayoutChangeListener is attached
 * to it. updateDescriptionSize squares and clamps the description between minDiameter and
 * maxDiameter, updateArcBounds places the ring around its centre, and updateLayoutHeight grows the
 * view's height to fit the ring. dispatchDraw draws the children first, then the segments
 * clockwise from the top, then fills what is left of the circle in remainderColor. The stroke is
 * 14 px (7 * 2) wide, and the size calculations add or subtract its half or whole width.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.BrivaTorUiUtils;

import java.util.List;

public class BrivaTorStoragePercentView extends RelativeLayout {
    private Paint paint;
    private RectF arcRect;

    private View descriptionView;
    /**
     * Bounds for the description's square side: max is set from the screen width, min from the
     * ring dimension, and current holds the clamped side used for the ring.
     */
    private int maxDiameter;
    private int minDiameter;
    private int currentDiameter;

    private int ringDiameter;

    private int screenWidth;

    private int remainderColor;
    private List<Segment> segments;

    /**
     * Starts at ringDiameter and only grows, to the ring's height plus one stroke width.
     */
    private int baseHeight;

    public BrivaTorStoragePercentView(Context context) {
        super(context);
        initViews(context);
    }

    public BrivaTorStoragePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        addDescriptionView(context);
        initPaint(context);

        screenWidth = BrivaTorUiUtils.getScreenWidth(context);
        final Resources resources = context.getResources();
        final int marginValue = resources.getDimensionPixelSize(R.dimen.brivator_storage_ring_margin);
        // Example: screen 1080 and margin 40 give (1080 - 14 - 80) / 2 = 493, and toDiagonal(493)
        // = 697.
        maxDiameter = toDiagonal((screenWidth - 7 * 2 - marginValue * 2) / 2);
        ringDiameter = resources.getDimensionPixelSize(R.dimen.brivator_storage_ring_diameter);
        // Example: ringDiameter 300 gives (300 - 28) / 2 = 136, and toDiagonal(136) = 192.
        minDiameter = toDiagonal((ringDiameter - 7 * 2 * 2) / 2);
        baseHeight = ringDiameter;
    }

    private void addDescriptionView(Context context) {
        descriptionView = LayoutInflater.from(context).inflate(R.layout.brivator_storage_description_layout, null);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(descriptionView, layoutParams);

        descriptionView.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    private void initPaint(Context context) {
        arcRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7 * 2);
    }

    // Ring bounds around the description view, leaving room for half the stroke
    final void updateArcBounds() {
        Point center = getCenter();
        // toDiagonal(d / 2) is half the diagonal of a d by d square, the radius of the circle
        // through its corners; adding 7, half the stroke, puts the stroke's inner edge on that
        // circle. Example: currentDiameter 192 gives 135 + 7 = 142, a 284 px square.
        int ringRadius = toDiagonal(currentDiameter / 2) + 7;
        int left = center.x - ringRadius;
        int top = center.y - ringRadius;
        int right = center.x + ringRadius;
        int bottom = center.y + ringRadius;
        arcRect.set(left, top, right, bottom);
        invalidate();
    }

    final void updateDescriptionSize() {
        LayoutParams layoutParams = (LayoutParams) descriptionView.getLayoutParams();
        int width = descriptionView.getMeasuredWidth();
        int height = descriptionView.getMeasuredHeight();
        // The larger side makes the description square; the width is only fixed when a clamp
        // applies, otherwise it keeps its existing setting.
        currentDiameter = width > height ? width : height;

        if (currentDiameter < minDiameter) {
            currentDiameter = minDiameter;
            layoutParams.width = currentDiameter;
        }
        if (currentDiameter > maxDiameter) {
            currentDiameter = maxDiameter;
            layoutParams.width = currentDiameter;
        }
        // Skipping an unchanged height avoids calling setLayoutParams again, which would request
        // another layout pass.
        if (layoutParams.height == currentDiameter) {
            return;
        }
        layoutParams.height = currentDiameter;
        descriptionView.setLayoutParams(layoutParams);
    }

    final void updateLayoutHeight() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Once the height equals baseHeight this returns at once, so later calls leave the height
        // unchanged.
        if (layoutParams.height == baseHeight) {
            return;
        }
        // Example: a 284 px arc gives 298; with baseHeight 300 the height stays 300.
        int bottom = (int) arcRect.height() + 7 * 2;
        if (bottom > baseHeight) {
            baseHeight = bottom;
        }
        layoutParams.height = baseHeight;
        setLayoutParams(layoutParams);
    }

    private Point getCenter() {
        int left = descriptionView.getLeft();
        int top = descriptionView.getTop();
        int right = descriptionView.getRight();
        int bottom = descriptionView.getBottom();
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;
        return new Point(centerX, centerY);
    }

    private int toDiagonal(int length) {
        // Multiplies by the square root of 2 and truncates, e.g. 100 becomes 141.
        return (int) Math.sqrt(Math.pow(length, 2) * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super's result stands when neither dimension is AT_MOST; each AT_MOST dimension is
        // replaced by ringDiameter and the other takes its spec size as is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(ringDiameter, ringDiameter);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(ringDiameter, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, ringDiameter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawSegments(canvas);
    }

    private void drawSegments(Canvas canvas) {
        if (!hasSegments(segments)) {
            return;
        }
        // 圆环开始位置
        float startAngle = -90.0f;
        // The ring runs from -90 (top) through a full turn to 270, so MAX marks the end of the
        // circle.
        final float MAX = 270.0f;
        // 绘制扇形
        for (Segment segment : segments) {
            paint.setColor(segment.color);
            // 扫过的角度（度数）
            float sweepAngle = 360.0f * segment.fraction;
            float preAngle = startAngle + sweepAngle;
            // A segment that would pass the end is cut short; e.g. fractions 0.7 and 0.5 sweep
            // 252, then only 108 instead of 180, ending exactly at 270.
            if (preAngle > MAX) {
                sweepAngle = MAX - startAngle;
            }
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
            startAngle += sweepAngle;
            // startAngle never exceeds 270 after the clamp, so the loop runs through every
            // segment, later ones sweeping no angle once the ring is full.
            if (startAngle > MAX) {
                break;
            }
        }

        // The remainder fills from the last end to the top; e.g. fractions 0.5 and 0.3 end at 198,
        // leaving 72 degrees in remainderColor, and a full ring draws a zero sweep.
        if (startAngle <= MAX) {
            paint.setColor(remainderColor);
            float sweepAngle = MAX - startAngle;
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        }
    }

    private boolean hasSegments(List<Segment> segments) {
        return segments != null;
    }

    /**
     * One ring segment; defaults draw nothing, as a transparent colour with no sweep.
     */
    public static class Segment {
        public int color = Color.TRANSPARENT;
        public float fraction = 0.0f;
    }
}
