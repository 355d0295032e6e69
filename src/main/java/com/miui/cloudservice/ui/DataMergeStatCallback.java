/*
 * Stat event holder that pairs the data-merge alert activity with whether the user's choice was
 * positive; both values are fixed when it is built.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class DataMergeStatCallback implements StatEvent {
    final DataMergeAlertActivity activity;
    final boolean isPositive;

    DataMergeStatCallback(DataMergeAlertActivity dataMergeAlertActivity, boolean isPositive) {
        this.activity = dataMergeAlertActivity;
        this.isPositive = isPositive;
    }
}
