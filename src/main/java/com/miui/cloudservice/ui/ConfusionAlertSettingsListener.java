/*
 * Dialog button action: it passes the alert activity's user id, device id, model and message to
 * BrivaTorConfusionActivity.postConfusionNotification, with 0 as the second argument, then
 * finishes the alert.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class ConfusionAlertSettingsListener implements DialogInterface.OnClickListener {

    final BrivaTorConfusionAlertActivity activity;

    ConfusionAlertSettingsListener(BrivaTorConfusionAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrivaTorConfusionActivity.postConfusionNotification(activity, 0, activity.userId,
                activity.deviceId, activity.model, activity.message);
        activity.finish();
    }
}
