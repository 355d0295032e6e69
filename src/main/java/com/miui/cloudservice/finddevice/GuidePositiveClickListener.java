/*
 * Positive-button handler that mirrors the negative one: for OPEN it moves on to credential
 * verification. For any other type it re-enables the proceed and close buttons and records a stat
 * event, leaving find device as it is.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.FindDeviceGuideActivity;

public class GuidePositiveClickListener implements DialogInterface.OnClickListener {

    final FindDeviceGuideActivity activity;
    final FindDeviceGuideActivity.OperationType purpose;

    public GuidePositiveClickListener(FindDeviceGuideActivity activity,
                               FindDeviceGuideActivity.OperationType purpose) {
        this.activity = activity;
        this.purpose = purpose;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared first in both branches, so the activity drops the dialog that has just closed
        // before acting on the choice.
        activity.alertDialog = null;
        if (purpose == FindDeviceGuideActivity.OperationType.OPEN) {
            activity.verifyCredentials();
        } else {
            activity.proceedButton.setEnabled(true);
            activity.closeButton.setEnabled(true);
            StatReporter.recordEvent("category_finddevice", "key_finddevice_guide_positive_button");
        }
    }
}
