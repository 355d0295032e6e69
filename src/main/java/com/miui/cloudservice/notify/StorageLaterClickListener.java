package com.miui.cloudservice.notify;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

/**
 * Handles the negative (later) button of the storage-full dialog. It records only a click
 * statistic and takes no other action.
 */
final class StorageLaterClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StatEvent event = null;
        StatReporter.recordEventWithData("click", event, "600.1.3.1.16340");
    }

}
