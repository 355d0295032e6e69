/*
 * Handles the confirm button of the data-merge dialog. It reports the click as confirmed, returns
 * result code 101 with a copy of the authority list, and finishes the activity.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

class DataMergeConfirmListener implements DialogInterface.OnClickListener {
    final DataMergeAlertActivity activity;
    final List authorities;

    DataMergeConfirmListener(final DataMergeAlertActivity activity, final List authorities) {
        this.activity = activity;
        this.authorities = authorities;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.reportDialogButtonClick(true);

        Intent result = new Intent();
        // This is the same key the cancel listener uses; only the result code (101 here, 100
        // there) marks which button was pressed.
        result.putStringArrayListExtra("result_has_data_authorities", new ArrayList(this.authorities));
        this.activity.setResult(101, result);
        this.activity.finish();
    }
}
