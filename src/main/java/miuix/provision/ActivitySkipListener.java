/*
 * Handles the skip button: with accessibility enabled it calls onSkip at once; otherwise the
 * preview and video animation must both be ready before animHelper starts with type 1.
 */
package miuix.provision;

import android.util.Log;
import android.view.View;

class ActivitySkipListener implements View.OnClickListener {
    final ProvisionActivity activity;

    @Override
    public void onClick(View v) {
        if (ProvisionUtils.isAccessibilityEnabled(this.activity)) {
            this.activity.onSkip();
        } else if (!this.activity.isPreviewAvailable()) {
            Log.w("ProvisionAnimService2", "other anim not end");
        } else if (!this.activity.isAnimReady()) {
            Log.w("ProvisionAnimService2", "video anim not end");
        } else {
            Log.d("ProvisionAnimService2", "begin start OOBSETTINGS");
            // If animHelper is null, nothing happens even though both readiness checks passed.
            if (this.activity.animHelper != null) {
                this.activity.animHelper.setContentHeight(this.activity.getContentHeight());
                // Type 1 pairs with mode 1 in ProvisionNextAnimRunnable, which resolves to onSkip
                // instead of onNext.
                this.activity.animHelper.startWithType(1);
            }
        }
    }

    ActivitySkipListener(ProvisionActivity activity) {
        this.activity = activity;
    }
}
