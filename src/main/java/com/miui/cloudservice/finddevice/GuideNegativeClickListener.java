/*
 * Negative-button handler for the guide activity's dialog; what it does depends on the operation
 * type given at construction. For OPEN it re-enables the proceed and close buttons so the user can
 * choose again. For any other type it starts closing find device and records a stat event.
 */
package com.miui.cloudservice.finddevice;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.FindDeviceGuideActivity;

public class GuideNegativeClickListener implements DialogInterface.OnClickListener {

    final FindDeviceGuideActivity activity;
    final FindDeviceGuideActivity.OperationType purpose;

    public GuideNegativeClickListener(FindDeviceGuideActivity activity,
                               FindDeviceGuideActivity.OperationType purpose) {
        this.activity = activity;
        this.purpose = purpose;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared first in both branches, so the activity no longer holds the dialog that has just
        // closed.
        activity.alertDialog = null;
        if (purpose == FindDeviceGuideActivity.OperationType.OPEN) {
            activity.proceedButton.setEnabled(true);
            activity.closeButton.setEnabled(true);
        } else {
            activity.startCloseFindDevice();
            StatReporter.recordEvent("category_finddevice", "key_finddevice_guide_negative_button");
        }
    }
}
