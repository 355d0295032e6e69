/*
 * Gives each child of a template its layout parameters from one of two static tables, chosen by
 * the template's level. getLayoutParams keys a lookup with the c() value of the child's own
 * parameters. It uses NORMAL_PARAMS at level 1 and LARGE_PARAMS otherwise, and returns the child's
 * own parameters when nothing matches. onAddAuxiliaryViews adds a view for a_2.n, which has an
 * entry in both tables. onPreBuildViewTree runs the superclass step, then hands every child's
 * actual and expected parameters to setGravity, setMargin and setPriority.
 */
package miuix.flexible.template;

import I5.a_2;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;

public class SummaryMarkTemplate extends AbstractMarkTemplate {

    /**
     * Built once at class initialization and shared by all instances; it holds six keys with fifth
     * arguments 0 to 5.
     */
    private static final SparseArray<HyperCellLayout.a_2> NORMAL_PARAMS = new SparseArray<>();
    private static final SparseArray<HyperCellLayout.a_2> LARGE_PARAMS;

    static {
        NORMAL_PARAMS.put(a_2.l,
            generateLayoutParams(2,
                0f, 1f, Gravity.CENTER_VERTICAL, 0));
        // This overload of generateLayoutParams takes four more ints instead of a chained q call.
        NORMAL_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 1,
                0, 10, 0, 0));
        NORMAL_PARAMS.put(a_2.n,
            generateLayoutParams(3,
                0f, 0f, Gravity.NO_GRAVITY, 2));
        // In LARGE_PARAMS, a_2.a gets 2, 0f, 0f and NO_GRAVITY instead of 3, 0f, 1f and CENTER.
        // a_2.j gets 2, NO_GRAVITY and 0, 10, 0, 0 instead of 3, CENTER_VERTICAL and 10, 10, 0, 0.
        NORMAL_PARAMS.put(a_2.a,
            generateLayoutParams(3,
                0f, 1f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 3,
                0, 10, 0, 0));
        NORMAL_PARAMS.put(a_2.j,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 4,
                10, 10, 0, 0));
        NORMAL_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 5,
                10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        // LARGE_PARAMS uses the same keys in the same order as NORMAL_PARAMS, so only the values
        // differ between levels.
        LARGE_PARAMS.put(a_2.l,
            generateLayoutParams(2,
                0f, 1f, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 1,
                0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.n,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 2));
        LARGE_PARAMS.put(a_2.a,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 3,
                0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.j,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 4,
                0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 5,
                10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.a_2 getLayoutParams(View view) {
        HyperCellLayout.a_2 selfParams = getChildViewLayoutParamsSafe(view);
        // A key present in neither table falls through to the child's own parameters at every
        // level.
        int markId = selfParams.c();
        HyperCellLayout.a_2 params;
        if (getLevel() == 1) {
            params = NORMAL_PARAMS.get(markId);
        } else {
            params = LARGE_PARAMS.get(markId);
        }
        if (params != null) {
            // The shared static entry is returned, so callers must treat it as read-only.
            return params;
        }
        return selfParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup vgTemplate) {
        super.onAddAuxiliaryViews(vgTemplate);
        // The a_2.n view takes 3 or 2 as the first table argument, depending on the level.
        addAuxiliaryView(vgTemplate, mContext, a_2.n);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup vgTemplate) {
        super.onPreBuildViewTree(vgTemplate);
        int childCount = vgTemplate.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = vgTemplate.getChildAt(i);
            // actual is passed first to each setter; for an unmatched key, expect is the same
            // object.
            HyperCellLayout.a_2 actual = getChildViewLayoutParamsSafe(view);
            HyperCellLayout.a_2 expect = getLayoutParams(view);
            setGravity(actual, expect);
            setMargin(actual, expect);
            setPriority(actual, expect);
        }
    }
}
