/*
 * Records the window's top system inset on the activity and, unless accessibility is enabled,
 * passes it to WindowInsetsPadder.applyTopInset; the insets are returned unchanged.
 */
package miuix.provision;

import android.view.View;
import android.view.WindowInsets;

class ActivityInsetsListener implements View.OnApplyWindowInsetsListener {
    final WindowInsetsPadder insetsHelper;
    final ProvisionActivity activity;

    @Override // android.view.View.OnApplyWindowInsetsListener
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // The top inset is stored in bottomInset even when accessibility skips applying it, so the
        // value stays current.
        this.activity.bottomInset = insets.getSystemWindowInsetTop();
        if (!ProvisionUtils.isAccessibilityEnabled(this.activity)) {
            WindowInsetsPadder.applyTopInset(this.insetsHelper, this.activity.bottomInset);
        }
        return insets;
    }

    ActivityInsetsListener(ProvisionActivity activity, WindowInsetsPadder insetsHelper) {
        this.activity = activity;
        this.insetsHelper = insetsHelper;
    }
}
