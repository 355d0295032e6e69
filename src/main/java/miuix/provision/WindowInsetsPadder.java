/*
 * Pairs a view with a flag so a window's top inset is added to that view's top padding at most
 * once. applyTopInset changes the padding and then sets the flag, so later calls leave the view
 * alone.
 */
package miuix.provision;

import android.view.View;

public class WindowInsetsPadder {

    boolean paddingApplied = false;
    private View view;

    /**
     * Passing true for applied makes every applyTopInset call on this padder do nothing.
     */
    public WindowInsetsPadder(View view, boolean applied) {
        this.view = view;
        paddingApplied = applied;
    }

    // Adds the inset to the view's top padding, only once per padder.
    public static void applyTopInset(WindowInsetsPadder padder, int inset) {
        // A null padder or an inset of -1 is ignored and leaves the flag unset, so a later call
        // with a real inset still applies.
        if (padder == null || inset == -1) {
            return;
        }
        View target = padder.getView();
        if (!padder.isPaddingApplied() && target != null) {
            int paddingTop = target.getPaddingTop() + inset;
            int paddingBottom = target.getPaddingBottom();
            target.setPadding(target.getPaddingLeft(), paddingTop, target.getPaddingRight(),
                    paddingBottom + target.getBottom());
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
