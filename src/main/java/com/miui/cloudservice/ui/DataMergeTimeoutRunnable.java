/*
 * Ends a data-merge wait when it fires: it cancels the fragment's tasks, hides the loading dialog,
 * clears the running flag, then lets the fragment merge or finish.
 */
package com.miui.cloudservice.ui;

import miui.cloud.common.XLogger;

class DataMergeTimeoutRunnable implements Runnable {

    final BrivaTorSettingsFragment fragment;

    DataMergeTimeoutRunnable(BrivaTorSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        XLogger.logd("data merge check timeout");
        fragment.cancelTasks();
        fragment.dismissLoadingDialog();
        fragment.dataMergeRunning = false;
        fragment.mergeOrFinish();
    }
}
