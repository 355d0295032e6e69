/*
 * OK handler for the permission fragment's revoke dialog: if the host activity is still alive, it
 * clears revokeDialog and starts the credential confirmation that comes before closing find
 * device.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class RevokeDialogClickListener implements DialogInterface.OnClickListener {

    final PermissionDeclareFragment fragment;

    RevokeDialogClickListener(PermissionDeclareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.hostActivity != null && !fragment.hostActivity.isDestroyed()) {
            fragment.revokeDialog = null;
            fragment.requestCredentials();
        }
    }
}
