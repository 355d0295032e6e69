/*
 * A StatEvent that only stores the DataMergeAlertActivity and the isPositive flag given at
 * construction, with no methods of its own.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class DataMergeStatCallback implements StatEvent {
    final /* synthetic */ DataMergeAlertActivity this$0;
    final /* synthetic */ boolean val$isPositive;

    DataMergeStatCallback(DataMergeAlertActivity dataMergeAlertActivity, boolean z) {
        this.this$0 = dataMergeAlertActivity;
        this.val$isPositive = z;
    }
}
