/*
 * Positive-button handler for the revoke dialog: if the host activity is still alive, it clears
 * revokeDialog and asks the fragment to confirm the account credentials.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class FindDeviceOkListener implements DialogInterface.OnClickListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceOkListener(FindDevicePrivacyFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.hostActivity != null && !owner.hostActivity.isDestroyed()) {
            owner.revokeDialog = null;
            owner.confirmXiaomiCredentials();
        }
    }
}
