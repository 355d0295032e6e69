/*
 * Builds an ongoing notification for one step of a confusion flow, carrying a user id, a device id
 * and two model strings. The step number read from the bundle selects the title and the text from
 * two parallel resource arrays. All five values are forwarded to BrivaTorConfusionActivity when
 * the notification is tapped.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorConfusionActivity;

public class BrivaTorConfusionNotification extends BrivaTorNotificationBase {

    /**
     * Indexed by mConfusionStep, so entry i here pairs with entry i of NotifyTextResIds. Both
     * arrays must keep the same length and order.
     */
    public static final int[] NotifyTitleResIds = new int[]{
            R.string.brivator_confusion_entrance_notify_title,
            R.string.brivator_confusion_account_notify_title,
            R.string.brivator_confusion_setting_notify_title
    };
    public static final int[] NotifyTextResIds = new int[]{
            R.string.brivator_confusion_entrance_notify_text,
            R.string.brivator_confusion_account_notify_text,
            R.string.brivator_confusion_setting_notify_text
    };

    private int mConfusionStep;
    private String mConfusionUserId;
    private String mConfusionDeviceId;
    private String mConfusionModel;
    private String mConfusionModelText;

    protected BrivaTorConfusionNotification(Context context, Bundle data) {
        super(context, data);
        if (data != null) {
            // getInt returns 0 when the key is absent, which selects the first title and text. The
            // string extras are null when absent.
            mConfusionStep = data.getInt("extra_confusion_step");
            mConfusionUserId = data.getString("extra_confusion_user_id");
            mConfusionDeviceId = data.getString("extra_confusion_device_id");
            mConfusionModel = data.getString("extra_confusion_model");
            mConfusionModelText = data.getString("extra_confusion_model_text");
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        // Valid steps are 0 to 2, and any other value throws ArrayIndexOutOfBoundsException here.
        // Without a bundle the step is 0, which shows the first entry.
        return context.getString(NotifyTitleResIds[mConfusionStep]);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(NotifyTextResIds[mConfusionStep]);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorConfusionActivity.class);

        intent.putExtra("extra_confusion_step", mConfusionStep);
        intent.putExtra("extra_confusion_user_id", mConfusionUserId);
        intent.putExtra("extra_confusion_device_id", mConfusionDeviceId);
        intent.putExtra("extra_confusion_model", mConfusionModel);
        intent.putExtra("extra_confusion_model_text", mConfusionModelText);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this activity and request
        // code 0, so a tap carries the current step and ids rather than stale ones.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorConfusionNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected boolean getOngoing() {
        return true;
    }

    /**
     * Cached instance: replaced whenever a new bundle is given, so a later step or user is shown.
     */
    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorConfusionNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            if (mBrivaTorNotification == null || data != null) {
                mBrivaTorNotification = new BrivaTorConfusionNotification(context, data);
            }
            return mBrivaTorNotification;
        }

    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorConfusionNotification.class.getSimpleName());
    }
}
