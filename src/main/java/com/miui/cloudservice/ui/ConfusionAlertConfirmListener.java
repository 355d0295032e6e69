package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Confirm action of the confusion alert. It opens BrivaTorConfusionActivity with the alert's user,
 * device, model and message, then closes the alert.
 */
class ConfusionAlertConfirmListener implements DialogInterface.OnClickListener {

    final BrivaTorConfusionAlertActivity activity;

    ConfusionAlertConfirmListener(BrivaTorConfusionAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, BrivaTorConfusionActivity.class);
        intent.putExtra("extra_confusion_user_id", activity.userId);
        intent.putExtra("extra_confusion_device_id", activity.deviceId);
        intent.putExtra("extra_confusion_model", activity.model);
        intent.putExtra("extra_confusion_model_text", activity.message);
        activity.startActivity(intent);
        activity.finish();
    }
}
