/*
 * Gives each child of a template its layout parameters from one of two static tables, chosen by
 * the template's level. getLayoutParams reads the child's own parameters and uses their c() value
 * as the key. It looks in NORMAL_PARAMS when getLevel() is 1 and in LARGE_PARAMS at any other
 * level, and falls back to the child's own parameters when the key has no entry.
 * onAddAuxiliaryViews adds views for a_2.n and a_2.o, and both keys have entries in each table.
 * onPreBuildViewTree runs the superclass step first, then applies the looked-up parameters to
 * every child.
 */
package miuix.flexible.template;

import I5.a_2;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;

public class NotificationTemplate extends AbstractMarkTemplate {

    /**
     * Filled once, during class initialization. Each entry is one instance shared by every
     * NotificationTemplate, so whatever getLayoutParams returns from here must not be changed for
     * a single view.
     */
    private static final SparseArray<HyperCellLayout.a_2> NORMAL_PARAMS = new SparseArray<>();
    /**
     * Assigned in the static block after NORMAL_PARAMS is filled. It holds the same eight keys, so
     * a key has an entry at both levels or at neither.
     */
    private static final SparseArray<HyperCellLayout.a_2> LARGE_PARAMS;

    static {
        // The fifth argument runs from 0 to 7 in the order the entries are put. In LARGE_PARAMS,
        // a_2.e instead gets 3 and CENTER_VERTICAL, and it trades fifth-argument values with
        // a_2.n.
        NORMAL_PARAMS.put(a_2.e,
            generateLayoutParams(1,
                0f, 0f, Gravity.TOP, 0).q(0, 0, 16, 0));
        NORMAL_PARAMS.put(a_2.n,
            generateLayoutParams(2,
                0f, 1f, Gravity.NO_GRAVITY, 1));
        NORMAL_PARAMS.put(a_2.l,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 2).q(0, 0, 0, 0));
        NORMAL_PARAMS.put(a_2.m,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 3).q(8, 0, 0, 0).t(1));
        NORMAL_PARAMS.put(a_2.o,
            generateLayoutParams(3,
                1f, 0f, Gravity.NO_GRAVITY, 4));
        NORMAL_PARAMS.put(a_2.a,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 5).q(8, 0, 0, 0).t(1));
        NORMAL_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 6).q(0, 10, 0, 0));
        NORMAL_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 7).q(10, 0, 0, 0));

        LARGE_PARAMS = new SparseArray<>();
        LARGE_PARAMS.put(a_2.n,
            generateLayoutParams(2,
                0f, 1f, Gravity.NO_GRAVITY, 0));
        LARGE_PARAMS.put(a_2.e,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 1).q(0, 0, 16, 0));
        LARGE_PARAMS.put(a_2.l,
            generateLayoutParams(3,
                0f, 0f, Gravity.CENTER_VERTICAL, 2).q(0, 0, 0, 0));
        LARGE_PARAMS.put(a_2.m,
            generateLayoutParams(2,
                0f, 0f, Gravity.CENTER_VERTICAL, 3).q(0, 4, 0, 0).t(1));
        LARGE_PARAMS.put(a_2.o,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 4));
        LARGE_PARAMS.put(a_2.b,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 5).q(0, 10, 0, 0));
        LARGE_PARAMS.put(a_2.a,
            generateLayoutParams(2,
                0f, 0f, Gravity.NO_GRAVITY, 6).q(0, 4, 0, 0).t(1));
        LARGE_PARAMS.put(a_2.c,
            generateLayoutParams(1,
                0f, 0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 7).q(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.a_2 getLayoutParams(View view) {
        HyperCellLayout.a_2 selfParams = getChildViewLayoutParamsSafe(view);
        // A child whose key is missing from both tables keeps its own parameters at every level.
        int markId = selfParams.c();

        HyperCellLayout.a_2 params;
        // Any level other than 1 falls through to LARGE_PARAMS, including 0 and negative values.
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
        addAuxiliaryView(vgTemplate, mContext, a_2.n, -1, 0);
        // This call uses the overload that takes two more arguments, -1 and 0, unlike the a_2.n
        // call's values in the other templates.
        addAuxiliaryView(vgTemplate, mContext, a_2.o, -1, 0);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup vgTemplate) {
        super.onPreBuildViewTree(vgTemplate);
        // The count is read once, so the loop assumes the three setters below neither add nor
        // remove children.
        int childCount = vgTemplate.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = vgTemplate.getChildAt(i);
            HyperCellLayout.a_2 actual = getChildViewLayoutParamsSafe(view);
            // For a child with no table entry, expect is the same object as actual, so each setter
            // receives one object twice.
            HyperCellLayout.a_2 expect = getLayoutParams(view);
            setGravity(actual, expect);
            setMargin(actual, expect);
            setPriority(actual, expect);
        }
    }
}
