/*
 * Handles the cancel button of the data-merge dialog. It reports the click as not confirmed,
 * returns result code 100 with a copy of the authority list, and finishes the activity.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

class DataMergeCancelListener implements DialogInterface.OnClickListener {
    final DataMergeAlertActivity activity;
    final List authorities;

    DataMergeCancelListener(final DataMergeAlertActivity activity, final List authorities) {
        this.activity = activity;
        this.authorities = authorities;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.reportDialogButtonClick(false);

        Intent result = new Intent();
        // The key is the same one the confirm listener uses, so whoever reads the result can tell
        // the two buttons apart only by result code.
        result.putStringArrayListExtra("result_has_data_authorities", new ArrayList(this.authorities));
        this.activity.setResult(100, result);
        this.activity.finish();
    }
}
