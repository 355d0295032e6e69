/*
 * Sync state callback for the manual-sync fragment. Each state change requests a UI refresh and
 * then applies the sync state changes.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.sync2.SyncStateObserver;

class ProvisionStateCallback implements SyncStateObserver.SyncStateCallback {
    final BrivaTorManualSyncFragment fragment;

    ProvisionStateCallback(BrivaTorManualSyncFragment brivaTorManualSyncFragment) {
        this.fragment = brivaTorManualSyncFragment;
    }

    @Override // com.miui.cloudservice.sync2.SyncStateObserver.SyncStateCallback
    public void onStateChanged() {
        this.fragment.requestUiRefresh();
        // Runs after the refresh request, on every state change.
        this.fragment.applySyncStateChanges();
    }

    @Override // com.miui.cloudservice.sync2.SyncStateObserver.SyncStateCallback
    public void onSyncCompleted() {
    }
}
