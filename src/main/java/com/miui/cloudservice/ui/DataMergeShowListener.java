/*
 * Each time the data-merge dialog it is attached to is shown, records a dialog_show event under
 * category_data_merge through StatReporter, passing a FragmentStatCallback built around this
 * listener.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;

class DataMergeShowListener implements DialogInterface.OnShowListener {
    final /* synthetic */ DataMergeAlertActivity this$0;

    DataMergeShowListener(DataMergeAlertActivity dataMergeAlertActivity) {
        this.this$0 = dataMergeAlertActivity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        StatReporter.recordEventWithStat("category_data_merge", "dialog_show", new FragmentStatCallback(this));
    }
}
