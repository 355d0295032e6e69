/*
 * Handles the negative button of the storage-low dialog. It records only a click statistic, with
 * the same event id the dialog's cancel handler uses, so both outcomes count alike.
 */
package com.miui.cloudservice.notify;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

final class AlmostFullDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StatEvent event = null;
        StatReporter.recordEventWithData("click", event, "600.1.3.1.16337");
    }

}
