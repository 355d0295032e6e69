/*
 * Handles the positive button of a provision fragment dialog. It logs the click and has the
 * fragment enable all sync items, the same as cancelling does.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import miui.cloud.common.XLogger;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ProvisionFragment fragment;

    PositiveClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        XLogger.logd("positive clicked");
        fragment.enableAllSyncItems();
    }
}
