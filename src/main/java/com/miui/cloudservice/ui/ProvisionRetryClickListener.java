/*
 * A click listener that reports result 0 to ProvisionFragment.onConfirmResult, where
 * ProvisionDisableSyncTask reports -1.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class ProvisionRetryClickListener implements View.OnClickListener {
    final /* synthetic */ ProvisionFragment this$0;

    ProvisionRetryClickListener(ProvisionFragment provisionFragment) {
        this.this$0 = provisionFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.this$0.onConfirmResult(0);
    }
}
