/*
 * Defines a fixed-text multi-user error notification. Tapping it opens BrivaTorMainActivity with
 * an enter source, and dismissing it sends a stat broadcast. The factory keeps one static instance
 * built on first use and ignores extras on later calls. NotificationCenter registers it under id
 * 2006, which no other name in its registry uses.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class MultiUserErrorNotification extends BaseNotification {
    static final class MultiUserErrorNotificationFactory extends BaseNotificationFactory {
        /**
         * Shared statically, so the object and the context from the first create live as long as
         * the process.
         */
        private static MultiUserErrorNotification instance;

        public MultiUserErrorNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            if (instance == null) {
                instance = new MultiUserErrorNotification(context, extras, this.notificationId);
            }
            return instance;
        }
    }

    protected MultiUserErrorNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // Request code 2006 with FLAG_CANCEL_CURRENT replaces an earlier pending intent for this
        // activity and code.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorMultiUserErrorNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_multi_user_error);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_multi_user_error);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        // Dismissal reports this name as the stat name, and the broadcast uses the same 2006
        // request code.
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorMultiUserErrorNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }
}
