/*
 * Handles the negative button of the find-device confirm dialog. For OPEN it abandons the action
 * and re-enables the switches; for CLOSE it goes on to close, starting a credential check with
 * request code 64.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class FindDeviceNegativeClickListener implements DialogInterface.OnClickListener {
    final FindDeviceStatusFragment owner;
    final FindDeviceStatusFragment.FindDeviceAction action;

    FindDeviceNegativeClickListener(final FindDeviceStatusFragment owner, final FindDeviceStatusFragment.FindDeviceAction action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared first so onDestroy does not try to dismiss a dialog that is already closing.
        owner.alertDialog = null;

        if (this.action == FindDeviceStatusFragment.FindDeviceAction.OPEN) {
            this.owner.setControlsEnabled(true);
            return;
        }
        this.owner.verifyCredentials(64);
    }
}
