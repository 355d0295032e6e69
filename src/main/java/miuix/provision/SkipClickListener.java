/*
 * Handles a skip tap on a ProvisionFragment the same way the next listener handles a next tap.
 * With animation disabled or unsupported, it calls onSkipRequested directly; with preview off, it
 * does nothing. Otherwise, once the current animation has ended, it refreshes the content height
 * and starts the next animation with argument 1 instead of 0.
 */
package miuix.provision;

import android.util.Log;
import android.view.View;

class SkipClickListener implements View.OnClickListener {

    final ProvisionFragment fragment;

    SkipClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    public void onClick(View view) {
        if (ProvisionUtils.isAnimDisabled(fragment.getActivity())) {
            fragment.onSkipRequested();
            return;
        } else if (!ProvisionUtils.isAnimSupported()) {
            fragment.onSkipRequested();
            return;
        } else if (!fragment.previewEnabled) {
            return;
        } else {
            if (!fragment.isAnimReady()) {
                Log.w("ProvisionAnimService2", "video anim not end");
                return;
            }
            Log.d("ProvisionAnimService2", "begin start OOBSETTINGS");
            if (fragment.animHelper != null) {
                fragment.animHelper.setContentHeight(fragment.getContentHeight());
                fragment.animHelper.startNextAnim(1);
            }
            return;
        }
    }
}
