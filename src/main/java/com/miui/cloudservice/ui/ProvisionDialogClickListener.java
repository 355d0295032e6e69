/*
 * Handles a ProvisionFragment dialog click by storing a new ProvisionDisableSyncTask in the
 * fragment's pendingAction. It ignores which button was pressed and runs nothing itself.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class ProvisionDialogClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ ProvisionFragment this$0;

    ProvisionDialogClickListener(ProvisionFragment provisionFragment) {
        this.this$0 = provisionFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.pendingAction = new ProvisionDisableSyncTask(this);
    }
}
