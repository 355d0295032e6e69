/*
 * Builds an ongoing notification for one step of a three-step flow. The step read from the extras
 * picks the title and text strings. A tap opens BrivaTorConfusionActivity, passing the step, user
 * id, device id, model and model text through unchanged. ConfusionNotificationFactory holds a
 * notification id and creates one instance per call.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorConfusionActivity;

public class ConfusionNotification extends BaseNotification {

    /**
     * Both arrays are indexed by the same step, so they must stay the same length and in matching
     * order.
     */
    public static final int[] titleResIds = {
        R.string.brivator_confusion_entrance_notify_title,
        R.string.brivator_confusion_account_notify_title,
        R.string.brivator_confusion_setting_notify_title
    };
    public static final int[] textResIds = {
        R.string.brivator_confusion_entrance_notify_text,
        R.string.brivator_confusion_account_notify_text,
        R.string.brivator_confusion_setting_notify_text
    };
    private int step;
    private String userId;
    private String deviceId;
    private String model;
    private String modelText;

    protected ConfusionNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
        if(extras != null) {
            // Missing keys give 0 for the step and null for the strings. With null extras the
            // fields keep these same defaults, so step 0 picks the first title and text.
            step = extras.getInt("extra_confusion_step");
            userId = extras.getString("extra_confusion_user_id");
            deviceId = extras.getString("extra_confusion_device_id");
            model = extras.getString("extra_confusion_model");
            modelText = extras.getString("extra_confusion_model_text");
        }
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorConfusionActivity.class);
        //send extra data from notification to BrivaTorConfusionActivity
        intent.putExtra("extra_confusion_step", step);
        intent.putExtra("extra_confusion_user_id", userId);
        intent.putExtra("extra_confusion_device_id", deviceId);
        intent.putExtra("extra_confusion_model", model);
        intent.putExtra("extra_confusion_model_text", modelText);
        // The notification id is used as the request code with FLAG_CANCEL_CURRENT, which replaces
        // an earlier pending intent for that id. The activity therefore gets this step's extras.
        return PendingIntent.getActivity(context, getNotificationId(),
                addEnterSource(intent, "BrivaTorConfusionNotification"),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        // step must be 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException here and
        // in getContentTitle.
        return context.getString(textResIds[step]);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(titleResIds[step]);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context,
                "BrivaTorConfusionNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected boolean isOngoing() {
        // Returns true to mark this notification as ongoing.
        return true;
    }

    static final class ConfusionNotificationFactory extends BaseNotification.BaseNotificationFactory {
        public ConfusionNotificationFactory(int notifictionId) {
            super(notifictionId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            return new ConfusionNotification(context, extras, notificationId);
        }
    }
}
