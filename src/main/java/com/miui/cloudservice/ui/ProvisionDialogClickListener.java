/*
 * Dialog click listener for the provisioning fragment. On any button it stores a disable-sync
 * Runnable as the fragment's pending action instead of running it now.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class ProvisionDialogClickListener implements DialogInterface.OnClickListener {
    final ProvisionFragment fragment;

    ProvisionDialogClickListener(ProvisionFragment provisionFragment) {
        this.fragment = provisionFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so every button stores the same action.
        this.fragment.pendingAction = new ProvisionDisableSyncTask(this);
    }
}
