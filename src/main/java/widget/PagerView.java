/*
 * Puts a ViewPager2 inside a FrameLayout and passes the adapter, orientation, current item and
 * page-change callbacks straight to it; the pager is made in the constructor and fills the frame.
 */
package widget;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A horizontal or vertical pager of the adapter's pages (each filling the pager), with page
 * callbacks.
 */
public class PagerView extends FrameLayout {
    private final ViewPager2 pager;

    public PagerView(Context context) {
        super(context);
        pager = new ViewPager2(context);
        // The pager fills the frame, so each page, which ViewPager2 sizes to the pager, fills the
        // whole view.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        pager.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return pager.getAdapter();
    }

    /**
     * orientation takes ViewPager2's ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL.
     */
    public void setOrientation(int orientation) {
        pager.setOrientation(orientation);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    /**
     * Without the flag ViewPager2 animates the change; pass smoothScroll false to jump.
     */
    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
    }

    public void unregisterOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.unregisterOnPageChangeCallback(callback);
    }
}
