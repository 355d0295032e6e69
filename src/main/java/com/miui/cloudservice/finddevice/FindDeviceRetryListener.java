/*
 * For any button of the revoke dialog, while the host activity is alive, clears revokeDialog and
 * re-enables the revoke entry, leaving any countdown running.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class FindDeviceRetryListener implements DialogInterface.OnClickListener {

    final FindDevicePrivacyFragment owner;

    FindDeviceRetryListener(FindDevicePrivacyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retry just drops the dialog and re-enables the revoke entry.
        if (owner.hostActivity != null && !owner.hostActivity.isDestroyed()) {
            owner.revokeDialog = null;
            owner.setRevokeEnabled(true);
        }
    }
}
