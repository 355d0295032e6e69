/*
 * Draws a horizontal bar inside a rounded-corner clip, split into colored segments whose widths
 * are fractions of the padded width, with the unused width filled in the background color.
 * Segments run left to right, with a divider strip between them, or right to left without dividers
 * in RTL layout. toEntries turns quota items into entries, and setEntries or setBackgroundColor
 * trigger a redraw.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.quota.QuotaInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class PercentageBarChart extends View {
    /**
     * One bar segment; ratio is its fraction of the padded chart width, and its fill paint is
     * built once at construction.
     */
    public static class Entry {
        final Paint paint;
        float ratio;

        Entry(float ratio, @ColorInt int color) {
            this.ratio = ratio;
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            this.paint = paint;
        }
    }

    private Paint backgroundPaint;
    private Paint dividerPaint;
    private int cornerRadius;

    private List<Entry> entries;
    private Path clipPath;

    public PercentageBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes =
                context.obtainStyledAttributes(attrs, R.styleable.PercentageBarChart);
        // Falls back to the storage_bar_empty_color resource when the layout does not set
        // barBackgroundColor.
        int backgroundColor =
                attributes.getColor(
                        R.styleable.PercentageBarChart_barBackgroundColor,
                        getContext().getResources().getColor(R.color.storage_bar_empty_color));
        attributes.recycle();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        cornerRadius = dimenToPixels(R.dimen.bar_chart_corner_radius);
        clipPath = new Path();

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(getContext().getResources().getColor(R.color.storage_bar_divide_color));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The clip covers the whole view bounds, ignoring padding, so the corners round at the view
     * edge; the Path is reset and reused on each draw rather than reallocated.
     */
    private void clipToRoundRect(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(
                0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int chartWidth = right - left;

        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        clipToRoundRect(canvas);
        if (rtl) {
            float edge = right;
            if (entries != null) {
                for (Entry entry : entries) {
                    // Negative ratios are clamped to zero width. With left 0, right 200 and ratios
                    // 0.5 then 0.7, the first segment spans 100 to 200, and the second computes
                    // -40, so it fills 0 to 100 and the method returns.
                    float nextEdge = edge - Math.max(0f, chartWidth * entry.ratio);
                    if (nextEdge < left) {
                        canvas.drawRect(left, top, edge, bottom, entry.paint);
                        // Returning here skips the background rect, since the bar is already full.
                        return;
                    }
                    canvas.drawRect(nextEdge, top, edge, bottom, entry.paint);
                    edge = nextEdge;
                }
            }
            canvas.drawRect(left, top, edge, bottom, backgroundPaint);
        } else {
            float edge = left;
            // Pixels taken from the end of every segment except the last, so a segment's own color
            // is 2 px narrower than its ratio gives.
            int dividerWidth = 2;
            if (entries != null) {
                for (int index = 0; index < entries.size(); ++index) {
                    Entry entry = entries.get(index);
                    float nextEdge = edge + Math.max(0f, chartWidth * entry.ratio);
                    // When the ratios add up past 1, the segment that overflows is cut at the
                    // right edge and no background is drawn.
                    if (nextEdge > right) {
                        canvas.drawRect(edge, top, right, bottom, entry.paint);
                        return;
                    }
                    if (index != entries.size() - 1) {
                        canvas.drawRect(edge, top, nextEdge - dividerWidth, bottom, entry.paint);
                        canvas.drawRect(nextEdge - dividerWidth, top, nextEdge, bottom, dividerPaint);
                    } else {
                        canvas.drawRect(edge, top, nextEdge, bottom, entry.paint);
                    }
                    edge = nextEdge;
                }
            }
            // Whatever width the entries leave, possibly none, gets the background paint.
            canvas.drawRect(edge, top, right, bottom, backgroundPaint);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setEntries(List<Entry> entries) {
        // The list is kept by reference, so later changes to it only appear after another
        // invalidate.
        this.entries = entries;
        invalidate();
    }

    private int dimenToPixels(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public static List<Entry> toEntries(List<QuotaInfoHelper.QuotaInfo.QuotaItem> items) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (QuotaInfoHelper.QuotaInfo.QuotaItem item : items) {
            // keep a minimum share so that tiny items stay visible
            entries.add(new Entry(Math.max(item.percent, 0.02f), item.color));
        }
        return entries;
    }
}
