/*
 * Show listener for the data-merge alert dialog that records a stat event each time the dialog
 * appears.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;

class DataMergeShowListener implements DialogInterface.OnShowListener {
    final DataMergeAlertActivity activity;

    DataMergeShowListener(DataMergeAlertActivity dataMergeAlertActivity) {
        this.activity = dataMergeAlertActivity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        // Category data merge, event dialog_show; the stat callback is built around this listener.
        StatReporter.recordEventWithStat("category_data_merge", "dialog_show", new FragmentStatCallback(this));
    }
}
