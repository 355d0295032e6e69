/*
 * Handles the negative button of the permission-acceptance dialog: if the fragment's host activity
 * is still alive, it drops the fragment's exitDialog reference and finishes that activity.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final PermissionDeclareFragment fragment;

    ExitDialogClickListener(PermissionDeclareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.hostActivity != null && !fragment.hostActivity.isDestroyed()) {
            fragment.exitDialog = null;
            fragment.hostActivity.finish();
        }
    }
}
