/*
 * Records each window insets dispatch for a ProvisionFragment in its InsetsHolder. Unless
 * animation is disabled for the activity, it then passes the holder's top inset to the padder. The
 * insets are returned unchanged.
 */
package miuix.provision;

import android.view.View;
import android.view.WindowInsets;

class InsetsListener implements View.OnApplyWindowInsetsListener {

    final WindowInsetsPadder paddingHelper;
    final ProvisionFragment fragment;

    InsetsListener(ProvisionFragment provisionFragment, WindowInsetsPadder insetsPadder) {
        fragment = provisionFragment;
        paddingHelper = insetsPadder;
    }

    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        fragment.insetsHolder.updateInsets(windowInsets);
        if (!ProvisionUtils.isAnimDisabled(fragment.getActivity())) {
            WindowInsetsPadder.applyTopInset(paddingHelper, fragment.insetsHolder.getTopInset());
        }
        return windowInsets;
    }
}
