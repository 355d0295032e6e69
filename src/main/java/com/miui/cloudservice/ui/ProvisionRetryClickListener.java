/*
 * Click listener for the provisioning retry view that reports result 0 to the fragment's
 * onConfirmResult.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class ProvisionRetryClickListener implements View.OnClickListener {
    final ProvisionFragment fragment;

    ProvisionRetryClickListener(ProvisionFragment provisionFragment) {
        this.fragment = provisionFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // 0 is not the BUTTON_POSITIVE value (-1) that the disable-sync task reports.
        this.fragment.onConfirmResult(0);
    }
}
