/*
 * Handles a next tap on a ProvisionFragment. With animation disabled or unsupported, it calls
 * onNextRequested at once. Otherwise it acts only when preview is enabled and the current
 * animation has ended. It then refreshes the anim helper's content height and starts the next
 * animation with argument 0.
 */
package miuix.provision;

import android.util.Log;
import android.view.View;

class NextClickListener implements View.OnClickListener {

    final ProvisionFragment fragment;

    NextClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    public void onClick(View view) {
        if (ProvisionUtils.isAnimDisabled(fragment.getActivity())) {
            fragment.onNextRequested();
            return;
        } else if (!ProvisionUtils.isAnimSupported()) {
            fragment.onNextRequested();
            return;
        } else {
            if (!fragment.previewEnabled) {
                return;
            }
            // A tap during a running animation is dropped with a warning, not queued.
            if (!fragment.isAnimReady()) {
                Log.w("ProvisionAnimService2", "video anim not end");
                return;
            }
            Log.d("ProvisionAnimService2", "begin start OOBSETTINGS");
            if (fragment.animHelper != null) {
                fragment.animHelper.setContentHeight(fragment.getContentHeight());
                fragment.animHelper.startNextAnim(0);
            }
            return;
        }
    }
}
