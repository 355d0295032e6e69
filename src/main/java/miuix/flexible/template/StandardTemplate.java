/*
 * Gives each child of a template its layout parameters from one of two static tables, chosen by
 * the template's level. getLayoutParams takes the c() value of the child's own parameters as the
 * key. It looks it up in NORMAL_PARAMS when getLevel() is 1 and in LARGE_PARAMS otherwise, and
 * falls back to the child's own parameters. onAddAuxiliaryViews adds a view for a_2.n, which has
 * an entry at both levels. onPreBuildViewTree runs after the superclass and reconciles each child
 * against its lookup.
 */
package miuix.flexible.template;

import I5.a_2;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;

public class StandardTemplate extends AbstractMarkTemplate {

    /**
     * Six entries, built once at class initialization and shared by every instance; the fifth
     * arguments run from 0 to 5 in insertion order.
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
        NORMAL_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5).q(10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        // LARGE_PARAMS uses the same six keys as NORMAL_PARAMS. a_2.e gets 3 instead of 1 and
        // trades fifth-argument values with a_2.n. a_2.m gets 2, NO_GRAVITY and q(0, 4, 0, 0)
        // instead of 3, CENTER_VERTICAL and q(8, 0, 0, 0).
        LARGE_PARAMS.put(a_2.n,
            generateLayoutParams(2,
                0f, 1f, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(a_2.e,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 1).q(0, 0, 16, 0));
        LARGE_PARAMS.put(a_2.l,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 2).q(0, 0, 0, 0));
        LARGE_PARAMS.put(a_2.m,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 3).q(0, 4, 0, 0).t(1));
        LARGE_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 4).q(0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5).q(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.a_2 getLayoutParams(View view) {
        HyperCellLayout.a_2 selfParams = getChildViewLayoutParamsSafe(view);
        int markId = selfParams.c();
        HyperCellLayout.a_2 params;
        // Only a level of exactly 1 selects NORMAL_PARAMS.
        if (getLevel() == 1) {
            params = NORMAL_PARAMS.get(markId);
        } else {
            params = LARGE_PARAMS.get(markId);
        }
        if (params != null) {
            // This returns the static instance itself, not a copy.
            return params;
        }
        return selfParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup vgTemplate) {
        super.onAddAuxiliaryViews(vgTemplate);
        addAuxiliaryView(vgTemplate, mContext, a_2.n);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup vgTemplate) {
        super.onPreBuildViewTree(vgTemplate);
        int childCount = vgTemplate.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = vgTemplate.getChildAt(i);
            HyperCellLayout.a_2 actual = getChildViewLayoutParamsSafe(view);
            // When the key has no entry, expect is actual itself.
            HyperCellLayout.a_2 expect = getLayoutParams(view);
            setGravity(actual, expect);
            setMargin(actual, expect);
            setPriority(actual, expect);
        }
    }
}
