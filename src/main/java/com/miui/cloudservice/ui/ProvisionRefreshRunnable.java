/*
 * Runnable that calls the manual-sync fragment's updateUiState, so a UI state update can be handed
 * over as a task.
 */
package com.miui.cloudservice.ui;

class ProvisionRefreshRunnable implements Runnable {
    final BrivaTorManualSyncFragment fragment;

    ProvisionRefreshRunnable(BrivaTorManualSyncFragment brivaTorManualSyncFragment) {
        this.fragment = brivaTorManualSyncFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.updateUiState();
    }
}
