/*
 * Handles a back tap on a ProvisionFragment. When animation is disabled for the activity or
 * unsupported, it calls onBackRequested directly. Otherwise, and only while preview is enabled, it
 * gives the fragment's anim helper the content height and starts the back animation. With preview
 * off, the tap is ignored.
 */
package miuix.provision;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ProvisionFragment fragment;

    BackClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    public void onClick(View view) {
        if (ProvisionUtils.isAnimDisabled(fragment.getActivity())) {
            fragment.onBackRequested();
            return;
        } else if (!ProvisionUtils.isAnimSupported()) {
            fragment.onBackRequested();
            return;
        } else if (fragment.previewEnabled) {
            if (fragment.animHelper != null) {
                fragment.animHelper.setContentHeight(fragment.getContentHeight());
                fragment.animHelper.startBackAnim();
            }
        }
    }
}
