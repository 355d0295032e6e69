/*
 * A runnable that passes the int captured at construction to ProvisionFragment.onProvisionFinish,
 * so the value is fixed when the runnable is built.
 */
package com.miui.cloudservice.ui;

class ProvisionSetSyncRunnable implements Runnable {
    final /* synthetic */ ProvisionFragment this$0;
    final /* synthetic */ int val$value;

    ProvisionSetSyncRunnable(ProvisionFragment provisionFragment, int i) {
        this.this$0 = provisionFragment;
        this.val$value = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.onProvisionFinish(this.val$value);
    }
}
