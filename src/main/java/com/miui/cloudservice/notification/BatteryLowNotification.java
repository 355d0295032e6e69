/*
 * Shows a fixed low-battery notification whose title and text come from string resources. A tap
 * opens BrivaTorMainActivity with an enter-source tag, and dismissal goes through
 * NotificationCenter's stat delete intent. Extras are only handed to the base class. The nested
 * factory caches one instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BatteryLowNotification extends BaseNotification {

    protected BatteryLowNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
}

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);

        // The request code is the notification id, and FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with that code.
        return PendingIntent.getActivity(context, getNotificationId(),
                addEnterSource(intent, "BrivaTorBatteryLowNotification"),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_battery_low);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_battery_low);
    }
    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        // Dismissing the notification sends a stat event under this name through
        // BrivaTorStatDeleteIntentReceiver.
        return NotificationCenter.createStatDeleteIntent(context,
                "BrivaTorBatteryLowNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class BatteryLowNotificationFactory extends BaseNotification.BaseNotificationFactory {
        private static BatteryLowNotification instance = null;

        public BatteryLowNotificationFactory(int notifictionId) {
            super(notifictionId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // Built once and kept in a static field, so every later call returns the same object,
            // bound to the context of the first call.
            if (instance == null) {
                instance = new BatteryLowNotification(context, extras, notificationId);
            }
            return instance;
        }
    }
}
