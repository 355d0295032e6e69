/*
 * Handles the next button: with accessibility enabled it calls onNext at once; otherwise both the
 * preview and the video animation must be ready before animHelper starts with type 0.
 */
package miuix.provision;

import android.util.Log;
import android.view.View;

class ActivityNextListener implements View.OnClickListener {
    final ProvisionActivity activity;

    @Override
    public void onClick(View v) {
        if (ProvisionUtils.isAccessibilityEnabled(this.activity)) {
            this.activity.onNext();
        } else if (!this.activity.isPreviewAvailable()) {
            Log.w("ProvisionAnimService2", "other anim not end");
        } else if (!this.activity.isAnimReady()) {
            Log.w("ProvisionAnimService2", "video anim not end");
        } else {
            Log.d("ProvisionAnimService2", "begin start OOBSETTINGS");
            // A null animHelper makes the click do nothing even after both readiness checks pass.
            if (this.activity.animHelper != null) {
                this.activity.animHelper.setContentHeight(this.activity.getContentHeight());
                // ProvisionNextAnimRunnable later calls onNext when the helper's mode is 0 and
                // onSkip when it is 1, matching the types passed here and by the skip button.
                this.activity.animHelper.startWithType(0);
            }
        }
    }

    ActivityNextListener(ProvisionActivity activity) {
        this.activity = activity;
    }
}
