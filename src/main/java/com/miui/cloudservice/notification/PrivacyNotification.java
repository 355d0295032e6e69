/*
 * Defines a fixed-text notification whose wording comes from the privacy-reopen-failed resources.
 * Tapping it opens BrivaTorMainActivity, and dismissing it sends a stat broadcast. The factory
 * builds one static instance inside a synchronized create and returns it on every later call
 * regardless of extras. NotificationCenter registers it under id 2007.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class PrivacyNotification extends BaseNotification {
    static final class PrivacyNotificationFactory extends BaseNotificationFactory {
        /**
         * Static, so one object serves every post for the life of the process.
         */
        private static PrivacyNotification instance;

        public PrivacyNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public synchronized BaseNotification create(Context context, Bundle extras) {
            if (instance == null) {
                instance = new PrivacyNotification(context, extras, this.notificationId);
            }
            return instance;
        }
    }

    protected PrivacyNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // This intent gets no enter-source extra, unlike the other BrivaTorMainActivity intents.
        return PendingIntent.getActivity(context, getNotificationId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_privacy_reopen_failed);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_privacy_reopen_failed);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        // Dismissal sends this name with request code 2007, and FLAG_CANCEL_CURRENT in
        // createStatDeleteIntent replaces an earlier delete intent for that code.
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorPrivacyNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }
}
