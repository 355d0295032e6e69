/*
 * Handles the back button. With accessibility enabled it calls onBack at once. Otherwise it plays
 * the back animation through animHelper, but only when the preview is available; if not, it just
 * logs a warning.
 */
package miuix.provision;

import android.util.Log;
import android.view.View;

class ActivityBackListener implements View.OnClickListener {
    final ProvisionActivity activity;

    @Override
    public void onClick(View v) {
        if (ProvisionUtils.isAccessibilityEnabled(this.activity)) {
            this.activity.onBack();
        } else if (!this.activity.isPreviewAvailable()) {
            Log.w("ProvisionAnimService2", "other anim not end");
        } else if (this.activity.animHelper != null) {
            // The current content height is passed before the animation starts.
            this.activity.animHelper.setContentHeight(this.activity.getContentHeight());
            this.activity.animHelper.startBackAnim();
        }
    }

    ActivityBackListener(ProvisionActivity activity) {
        this.activity = activity;
    }
}
