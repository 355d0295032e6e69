/*
 * A runnable that calls BrivaTorManualSyncFragment.updateUiState on whatever thread it is posted
 * to or run on.
 */
package com.miui.cloudservice.ui;

class ProvisionRefreshRunnable implements Runnable {
    final /* synthetic */ BrivaTorManualSyncFragment this$0;

    ProvisionRefreshRunnable(BrivaTorManualSyncFragment brivaTorManualSyncFragment) {
        this.this$0 = brivaTorManualSyncFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.updateUiState();
    }
}
