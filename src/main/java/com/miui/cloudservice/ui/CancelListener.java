/*
 * Handles cancelling a provision fragment dialog. It logs the event and then has the fragment
 * enable all sync items, which is the same outcome as PositiveClickListener.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import miui.cloud.common.XLogger;

class CancelListener implements DialogInterface.OnCancelListener {
    final ProvisionFragment fragment;

    CancelListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        XLogger.logd("cancel clicked");
        fragment.enableAllSyncItems();
    }
}
