/*
 * Handles the positive button of the storage-low dialog. It records a click statistic, then calls
 * CloudHelper.openMemberShip with a source tag for the almost-full popup.
 */
package com.miui.cloudservice.notify;

import android.content.Context;
import android.content.DialogInterface;

import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;

final class AlmostFullClickListener implements DialogInterface.OnClickListener {
    /**
     * This is the context passed to openMemberShip; NotifyHelper supplies the one the dialog was
     * built with.
     */
    final Context context;

    AlmostFullClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StatEvent event = null;
        StatReporter.recordEventWithData("click", event, "600.1.3.1.16339");

        CloudHelper.openMemberShip(this.context, "_popup_almostfull");
    }
}
