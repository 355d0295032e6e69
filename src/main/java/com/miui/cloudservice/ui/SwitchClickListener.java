/*
 * Click listener that toggles the provision switch only when canToggleSwitch allows it. Toggling
 * also fires any checked-change listener on the switch.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class SwitchClickListener implements View.OnClickListener {

    final ProvisionFragment fragment;

    SwitchClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.canToggleSwitch()) {
            return;
        }

        fragment.provisionSwitch.toggle();
    }
}
