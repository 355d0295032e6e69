/*
 * When the privacy dialog is cancelled and the host activity is alive, drops privacyDialog,
 * re-enables the revoke entry and stops the countdown.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class FindDeviceDismissListener implements DialogInterface.OnCancelListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceDismissListener(FindDevicePrivacyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.hostActivity != null && !owner.hostActivity.isDestroyed()) {
            owner.privacyDialog = null;
            owner.setRevokeEnabled(true);
            owner.cancelCountDown();
        }
    }
}
