/*
 * Gives each child of a template its layout parameters from one of two static tables, chosen by
 * the template's level. The key is the c() value of the child's own parameters. The lookup uses
 * NORMAL_PARAMS at level 1 and LARGE_PARAMS otherwise, and returns the child's own parameters when
 * the key is absent. onAddAuxiliaryViews adds a view for a_2.n. onPreBuildViewTree then passes
 * every child's actual and expected parameters to setGravity, setMargin and setPriority.
 */
package miuix.flexible.template;

import I5.a_2;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;

public class StandardButtonTemplate extends AbstractMarkTemplate {

    /**
     * Built once at class initialization with seven keys; the fifth arguments run from 0 to 6 in
     * insertion order. The entries are shared by every instance, so they must not be changed per
     * view.
     */
    private static final SparseArray<HyperCellLayout.a_2> NORMAL_PARAMS = new SparseArray<>();
    private static final SparseArray<HyperCellLayout.a_2> LARGE_PARAMS;

    static {
        NORMAL_PARAMS.put(a_2.e,
            generateLayoutParams(1,
                0f, 0f, Gravity.CENTER_VERTICAL, 0).q(0, 0, 16, 0));
        NORMAL_PARAMS.put(a_2.n,
            generateLayoutParams(2,
                0f, 1f, Gravity.CENTER_VERTICAL, 1));
        NORMAL_PARAMS.put(a_2.l,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 2).q(0, 0, 0, 0));
        NORMAL_PARAMS.put(a_2.m,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 3).q(8, 0, 0, 0).t(1));
        NORMAL_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 4).q(0, 10, 0, 0));
        NORMAL_PARAMS.put(a_2.k,
            generateLayoutParams(1,
                0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5).q(10, 0, 0, 0));
        NORMAL_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 6).q(10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        // LARGE_PARAMS has the same seven keys as NORMAL_PARAMS, with different values. Here a_2.n
        // gets 1 with 0f, 0f instead of 2 with 0f, 1f. a_2.k gets 2 with NO_GRAVITY and q(0, 10,
        // 0, 0) instead of 1 with END | CENTER_VERTICAL and q(10, 0, 0, 0).
        LARGE_PARAMS.put(a_2.n,
            generateLayoutParams(1,
                0f, 0f, Gravity.NO_GRAVITY, 0));
        LARGE_PARAMS.put(a_2.e,
            generateLayoutParams(1,
                0f, 0f, Gravity.CENTER_VERTICAL, 1).q(0, 0, 16, 0));
        LARGE_PARAMS.put(a_2.l,
            generateLayoutParams(2,
                0f, 1f, Gravity.CENTER_VERTICAL, 2).q(0, 0, 0, 0));
        LARGE_PARAMS.put(a_2.m,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 3).q(0, 4, 0, 0).t(1));
        LARGE_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 4).q(0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.k,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 5).q(0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 6).q(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.a_2 getLayoutParams(View view) {
        HyperCellLayout.a_2 selfParams = getChildViewLayoutParamsSafe(view);
        // Example: at level 2, a child keyed a_2.k gets the shared LARGE_PARAMS entry with fifth
        // argument 5. A key outside the seven returns the child's own object.
        int markId = selfParams.c();
        HyperCellLayout.a_2 params;
        if (getLevel() == 1) {
            params = NORMAL_PARAMS.get(markId);
        } else {
            params = LARGE_PARAMS.get(markId);
        }
        if (params != null) {
            return params;
        }
        return selfParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup vgTemplate) {
        super.onAddAuxiliaryViews(vgTemplate);
        // a_2.n has an entry in both tables, so the added view takes table parameters at either
        // level.
        addAuxiliaryView(vgTemplate, mContext, a_2.n);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup vgTemplate) {
        // The superclass runs first, so every child it leaves in the group is visited by the loop.
        super.onPreBuildViewTree(vgTemplate);
        int childCount = vgTemplate.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = vgTemplate.getChildAt(i);
            HyperCellLayout.a_2 actual = getChildViewLayoutParamsSafe(view);
            // Without a table entry, expect and actual are the same object.
            HyperCellLayout.a_2 expect = getLayoutParams(view);
            setGravity(actual, expect);
            setMargin(actual, expect);
            setPriority(actual, expect);
        }
    }
}
