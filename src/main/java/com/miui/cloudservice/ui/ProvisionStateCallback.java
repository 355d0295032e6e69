/*
 * A sync-state observer callback for BrivaTorManualSyncFragment. Each state change first requests
 * a UI refresh and then applies the sync state changes, in that order, while sync completion
 * triggers nothing here.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.sync2.SyncStateObserver;

class ProvisionStateCallback implements SyncStateObserver.SyncStateCallback {
    final /* synthetic */ BrivaTorManualSyncFragment this$0;

    ProvisionStateCallback(BrivaTorManualSyncFragment brivaTorManualSyncFragment) {
        this.this$0 = brivaTorManualSyncFragment;
    }

    @Override // com.miui.cloudservice.sync2.SyncStateObserver.SyncStateCallback
    public void onStateChanged() {
        this.this$0.requestUiRefresh();
        this.this$0.applySyncStateChanges();
    }

    @Override // com.miui.cloudservice.sync2.SyncStateObserver.SyncStateCallback
    public void onSyncCompleted() {
    }
}
