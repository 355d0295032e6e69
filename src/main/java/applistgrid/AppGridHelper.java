/*
 * Computes the grid's column count and cell width from the grid's width. Call measure, then
 * isChanged, then applyChanges, which makes the measured values current.
 */
package applistgrid;

import android.content.Context;

/**
 * Fits the app grid to its width: as many 72dp cells as fit, at least one, sharing the width.
 */
public class AppGridHelper {
    private final float cellWidth;
    private int spanCount = 4;
    private int itemWidth;
    private int measuredSpanCount = 4;
    private int measuredItemWidth;

    public AppGridHelper(Context context) {
        this.cellWidth = 72 * context.getResources().getDisplayMetrics().density;
    }

    public void measure(int width) {
        // Example: width 1000px at density 2.75 gives 198px cells, so 5 columns of 200px each. A
        // width of zero or less keeps the current values.
        measuredSpanCount = width <= 0 ? spanCount : Math.max(1, (int) (width / cellWidth));
        measuredItemWidth = width <= 0 ? itemWidth : width / measuredSpanCount;
    }

    public boolean isChanged() {
        return measuredSpanCount != spanCount || measuredItemWidth != itemWidth;
    }

    public void applyChanges() {
        spanCount = measuredSpanCount;
        itemWidth = measuredItemWidth;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getItemWidth() {
        return itemWidth;
    }
}
