/*
 * Holds a view and a flag so that a top window inset is added to the view's padding at most once,
 * however often applyTopInset is called.
 */
package miuix.provision;

import android.view.View;

public class WindowInsetsPadder {

    /**
     * Starts as the constructor's value; passing true makes applyTopInset do nothing for this
     * padder.
     */
    boolean paddingApplied = false;
    private View view;

    public WindowInsetsPadder(View view, boolean applied) {
        this.view = view;
        paddingApplied = applied;
    }

    // Adds the inset to the view's top padding, only once per padder.
    public static void applyTopInset(WindowInsetsPadder padder, int inset) {
        // -1 means no inset is known; with top padding 16 and inset 48 the first call gives 64,
        // and later calls leave 64.
        if (padder == null || inset == -1) {
            return;
        }
        View target = padder.getView();
        if (!padder.isPaddingApplied() && target != null) {
            int paddingTop = target.getPaddingTop() + inset;
            int paddingBottom = target.getPaddingBottom();
            // The bottom padding is kept as it is.
            target.setPadding(target.getPaddingLeft(), paddingTop, target.getPaddingRight(),
                    paddingBottom);
            padder.setPaddingApplied(true);
        }
    }

    public View getView() {
        return view;
    }

    public boolean isPaddingApplied() {
        return paddingApplied;
    }

    public void setPaddingApplied(boolean applied) {
        paddingApplied = applied;
    }
}
