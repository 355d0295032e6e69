package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import miui.cloud.common.XLogger;

/**
 * Logs the choice and reports BUTTON_POSITIVE to the provisioning fragment; it runs only when
 * whoever holds the pending action runs it.
 */
class ProvisionDisableSyncTask implements Runnable {
    final ProvisionDialogClickListener listener;

    ProvisionDisableSyncTask(ProvisionDialogClickListener provisionDialogClickListener) {
        this.listener = provisionDialogClickListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        XLogger.logd("ProvisionFragment", "disable all sync");
        this.listener.fragment.onConfirmResult(DialogInterface.BUTTON_POSITIVE);
    }
}
