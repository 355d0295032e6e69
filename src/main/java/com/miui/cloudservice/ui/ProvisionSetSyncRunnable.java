/*
 * Runnable that passes an int, fixed when it is built, to the provisioning fragment's
 * onProvisionFinish when run.
 */
package com.miui.cloudservice.ui;

class ProvisionSetSyncRunnable implements Runnable {
    final ProvisionFragment fragment;
    final int value;

    ProvisionSetSyncRunnable(ProvisionFragment provisionFragment, int value) {
        this.fragment = provisionFragment;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.onProvisionFinish(this.value);
    }
}
