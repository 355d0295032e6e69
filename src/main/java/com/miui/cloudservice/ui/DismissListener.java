/*
 * Runs the provision fragment's pending action each time the attached dialog is dismissed,
 * whatever caused the dismissal.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final ProvisionFragment fragment;

    DismissListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.runPendingAction();
    }
}
