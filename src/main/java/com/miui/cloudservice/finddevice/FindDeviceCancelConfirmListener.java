/*
 * Click handler that, while the privacy fragment's host activity is still alive, drops the
 * fragment's privacyDialog reference and starts withdrawing find device.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class FindDeviceCancelConfirmListener implements DialogInterface.OnClickListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceCancelConfirmListener(FindDevicePrivacyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.hostActivity != null && !owner.hostActivity.isDestroyed()) {
            owner.privacyDialog = null;
            owner.startWithdrawFindDevice();
        }
    }
}
