/*
 * Handles cancelling the storage-low dialog built by NotifyHelper. It only records a click
 * statistic with a fixed event id.
 */
package com.miui.cloudservice.notify;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

final class AlmostFullCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        StatEvent event = null;
        StatReporter.recordEventWithData("click", event, "600.1.3.1.16337");
    }
}
