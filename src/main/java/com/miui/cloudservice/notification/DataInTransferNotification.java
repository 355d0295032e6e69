/*
 * Defines the data-in-transfer notification, which shows the retry wait in whole hours. Tapping it
 * opens BrivaTorMainActivity with the launcher's MAIN action and category. NotificationCenter
 * registers its factory under id 2004. A fresh object is made per post, so the retry time always
 * comes from the latest extras. Dismissing it sends a stat broadcast that uses the same id as its
 * request code.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class DataInTransferNotification extends BaseNotification {
    /**
     * Retry delay in milliseconds; it stays 0 when extras are null, and the text then reads 0
     * hours.
     */
    private int retryTime;

    protected DataInTransferNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent retry time also shows as 0
            // hours.
            this.retryTime = extras.getInt("extra_retry_time");
        }
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // The request code is the notification id
        // (2004), so repeated posts update the same intent.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorDataInTransferNotification"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Integer division truncates at each step: 5400000 ms becomes 5400 s and then 1 hour, and
     * anything under 3600000 ms shows 0.
     */
    @Override
    protected String getContentText(Context context) {
        // retry time is in milliseconds, shown in hours
        return String.format(context.getString(R.string.error_data_in_transfer), Integer.valueOf(this.retryTime / 1000 / 3600));
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.error_data_in_transfer_title);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        // The delete broadcast reuses 2004 as its request code, and FLAG_CANCEL_CURRENT in
        // createStatDeleteIntent lets each new post replace the earlier delete intent.
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorDataInTransferNotification", getNotificationId());
    }

    @Override
    protected int getSmallIcon() {
        return android.R.drawable.stat_notify_sync;
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * Builds each notification from the extras it is posted with, so each post shows its own retry time.
     */
    static final class DataInTransferNotificationFactory extends BaseNotificationFactory {
        public DataInTransferNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // notificationId is set by the constructor, and NotificationCenter's registry passes
            // 2004.
            return new DataInTransferNotification(context, extras, this.notificationId);
        }
    }
}
