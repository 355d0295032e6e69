/*
 * Handles the positive button of the find-device confirm dialog. For OPEN it goes on to open,
 * starting a credential check with request code 48; for CLOSE it keeps the feature on and
 * re-enables the switches.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class FindDevicePositiveClickListener implements DialogInterface.OnClickListener {
    final FindDeviceStatusFragment owner;
    final FindDeviceStatusFragment.FindDeviceAction action;

    FindDevicePositiveClickListener(final FindDeviceStatusFragment owner, final FindDeviceStatusFragment.FindDeviceAction action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.alertDialog = null;

        if (this.action == FindDeviceStatusFragment.FindDeviceAction.OPEN) {
            this.owner.verifyCredentials(48);
            return;
        }

        this.owner.setControlsEnabled(true);
    }
}
