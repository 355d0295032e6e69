package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class FindDeviceCancelListener implements DialogInterface.OnCancelListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceCancelListener(FindDevicePrivacyFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the revoke dialog only re-enables the revoke entry when the host is alive.
        if (owner.hostActivity != null && !owner.hostActivity.isDestroyed()) {
            owner.revokeDialog = null;
            owner.setRevokeEnabled(true);
        }
    }
}
