package com.miui.cloudservice.notify;

import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

/**
 * Handles the negative (ignore) button of the update dialog. It records a click statistic with the
 * same event id BackKeyDismissListener uses for the back key.
 */
final class UpdateIgnoreListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StatEvent event = null;
        StatReporter.recordEventWithData("click", event, "600.1.3.1.17230");
    }

}
