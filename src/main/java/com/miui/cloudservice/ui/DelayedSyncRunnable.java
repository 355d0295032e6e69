/*
 * Deferred task that has the stub's owner apply the authority action for the stub's preference
 * with flag 16.
 */
package com.miui.cloudservice.ui;

class DelayedSyncRunnable implements Runnable {
    final ActivateResponseStub stub;

    DelayedSyncRunnable(ActivateResponseStub activateResponseStub) {
        this.stub = activateResponseStub;
    }

    @Override
    public void run() {
        // Skipped once the host activity is destroyed, so a finished screen is not touched.
        if (!this.stub.owner.hostActivity.isDestroyed()) {
            ActivateResponseStub activateResponseStub = this.stub;
            activateResponseStub.owner.applyAuthorityAction(activateResponseStub.preference, true, 16);
        }
    }
}
