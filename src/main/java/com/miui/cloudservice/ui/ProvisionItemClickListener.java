/*
 * A click listener bound to one SyncButtonState, which it hands to
 * BrivaTorManualSyncFragment.handleUiAction on each click. The state is captured at construction,
 * so each listener keeps pointing at the item it was made for.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.ui.syncstate.SyncButtonState;

class ProvisionItemClickListener implements View.OnClickListener {
    final /* synthetic */ BrivaTorManualSyncFragment this$0;
    final /* synthetic */ SyncButtonState val$item;

    ProvisionItemClickListener(BrivaTorManualSyncFragment brivaTorManualSyncFragment, SyncButtonState syncButtonState) {
        this.this$0 = brivaTorManualSyncFragment;
        this.val$item = syncButtonState;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.this$0.handleUiAction(this.val$item);
    }
}
