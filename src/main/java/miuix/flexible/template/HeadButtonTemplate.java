/*
 * Supplies fixed per-area layout params for a head-with-button cell, using one table at level 1
 * and another at any other level. getLayoutParams picks the entry by the child's area id.
 * onPreBuildViewTree copies gravity, margins and priority from that entry onto each child's own
 * params. onAddAuxiliaryViews adds an auxiliary view for the main area after the base class adds
 * its own.
 */
package miuix.flexible.template;

import res.Id;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;

public class HeadButtonTemplate extends AbstractMarkTemplate {
    /**
     * Static tables are shared by every instance, and getLayoutParams returns these entries
     * themselves, so changing a returned object changes it for all cells.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS;

    static {
        // In each table the final argument runs 0 to 6 across the seven areas; setMargins and
        // setPriority return the same params, so their calls chain straight into put.
        NORMAL_PARAMS.put(Id.start_area, generateLayoutParams(1, 0f, 0f,
                Gravity.CENTER_VERTICAL,
                0).setMargins(0, 0, 16, 0));
        NORMAL_PARAMS.put(Id.main_area, generateLayoutParams(2, 0f, 1f,
                Gravity.CENTER_VERTICAL,
                1));
        NORMAL_PARAMS.put(Id.text_content, generateLayoutParams(3, 0f, 0f,
                Gravity.CENTER_VERTICAL,
                2).setMargins(0, 0, 0, 0));
        NORMAL_PARAMS.put(Id.secondary_area, generateLayoutParams(3, 0f, 0f,
                Gravity.CENTER_VERTICAL,
                3).setMargins(8, 0, 0, 0).setPriority(1));
        NORMAL_PARAMS.put(Id.bottom_area, generateLayoutParams(2, 0f, 0f,
                0, 4).setMargins(0, 10, 0, 0));
        NORMAL_PARAMS.put(Id.button_area, generateLayoutParams(1, 0f, 0f,
                Gravity.CENTER_VERTICAL | Gravity.END,
                5).setMargins(10, 0, 0, 0));
        NORMAL_PARAMS.put(Id.end_area, generateLayoutParams(1, 0f, 0f,
                Gravity.CENTER_VERTICAL | Gravity.END,
                6).setMargins(10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        // Compared with the normal table, main and start areas swap their final argument, and the
        // secondary and button areas drop to zero gravity and trade start margins for top margins.
        LARGE_PARAMS.put(Id.main_area, generateLayoutParams(2, 0f, 1f,
                Gravity.CENTER_VERTICAL,
                0));
        LARGE_PARAMS.put(Id.start_area, generateLayoutParams(3, 0f, 0f,
                Gravity.CENTER_VERTICAL,
                1).setMargins(0, 0, 16, 0));
        LARGE_PARAMS.put(Id.text_content, generateLayoutParams(3, 0f, 0f,
                Gravity.CENTER_VERTICAL,
                2).setMargins(0, 0, 0, 0));
        LARGE_PARAMS.put(Id.secondary_area, generateLayoutParams(2, 0f, 0f,
                0,
                3).setMargins(0, 4, 0, 0).setPriority(1));
        LARGE_PARAMS.put(Id.bottom_area, generateLayoutParams(2, 0f, 0f,
                0,
                4).setMargins(0, 10, 0, 0));
        LARGE_PARAMS.put(Id.button_area, generateLayoutParams(2, 0f, 0f,
                0,
                5).setMargins(0, 10, 0, 0));
        LARGE_PARAMS.put(Id.end_area, generateLayoutParams(1, 0f, 0f,
                Gravity.CENTER_VERTICAL | Gravity.END,
                6).setMargins(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        final HyperCellLayout.LayoutParams lp = getChildViewLayoutParamsSafe(child);
        int areaId = lp.getAreaId();
        HyperCellLayout.LayoutParams result;
        // Level 1 selects the normal table; any other level selects the large one.
        if (getLevel() == 1) {
            result = NORMAL_PARAMS.get(areaId);
        } else {
            result = LARGE_PARAMS.get(areaId);
        }
        // An area id with no entry in the chosen table falls back to the child's own params.
        if (result != null) {
            return result;
        } else {
            return lp;
        }
    }

    @Override
    public void onPreBuildViewTree(ViewGroup parent) {
        super.onPreBuildViewTree(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            HyperCellLayout.LayoutParams childLp = getChildViewLayoutParamsSafe(child);
            // For an area with no table entry, templateLp is childLp itself.
            HyperCellLayout.LayoutParams templateLp = getLayoutParams(child);
            setGravity(childLp, templateLp);
            setMargin(childLp, templateLp);
            setPriority(childLp, templateLp);
        }
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup parent) {
        super.onAddAuxiliaryViews(parent);
        addAuxiliaryView(parent, mContext, Id.main_area);
    }
}
