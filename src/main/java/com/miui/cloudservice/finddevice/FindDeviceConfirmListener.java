package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class FindDeviceConfirmListener implements DialogInterface.OnClickListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceConfirmListener(FindDevicePrivacyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirm also stops the countdown and re-enables the revoke entry, matching the cancel path.
        if (owner.hostActivity != null && !owner.hostActivity.isDestroyed()) {
            owner.privacyDialog = null;
            owner.setRevokeEnabled(true);
            owner.cancelCountDown();
        }
    }
}
