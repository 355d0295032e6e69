/*
 * Checked-change listener for the provision switch that refreshes the sync items and shows the
 * confirm dialog.
 */
package com.miui.cloudservice.ui;

import android.widget.CompoundButton;

import miui.cloud.common.XLogger;

class ProvisionCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ProvisionFragment fragment;

    ProvisionCheckListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A non-null tag marks a change that should not prompt. The tag is logged and cleared, so
        // only that one change skips the dialog.
        Object tag = fragment.provisionSwitch.getTag();
        if (tag != null) {
            XLogger.logd("ProvisionFragment", tag);
            fragment.provisionSwitch.setTag(null);
            return;
        }

        fragment.refreshSyncItemsStatus();
        fragment.showProvisionConfirmDialog();
    }
}
