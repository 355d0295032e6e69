/*
 * Click listener bound to one sync button state; a tap passes that state to the manual-sync
 * fragment's handleUiAction.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.ui.syncstate.SyncButtonState;

class ProvisionItemClickListener implements View.OnClickListener {
    final BrivaTorManualSyncFragment fragment;
    final SyncButtonState item;

    ProvisionItemClickListener(BrivaTorManualSyncFragment brivaTorManualSyncFragment, SyncButtonState syncButtonState) {
        this.fragment = brivaTorManualSyncFragment;
        this.item = syncButtonState;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The state reported is the one fixed at construction, so each button needs its own
        // listener.
        this.fragment.handleUiAction(this.item);
    }
}
