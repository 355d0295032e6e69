/*
 * Defines a fixed-text dirty-data notification. Tapping it opens BrivaTorMainActivity tagged with
 * an enter source, and dismissing it sends a stat broadcast. The factory returns one static
 * instance built on the first call and ignores extras entirely. NotificationCenter registers it
 * under id 2001, which several other names share.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class DirtyDataNotification extends BaseNotification {
    static final class DirtyDataNotificationFactory extends BaseNotificationFactory {
        /**
         * Held statically for the life of the process, so every later create returns this object
         * whatever extras are passed.
         */
        private static DirtyDataNotification instance;

        public DirtyDataNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public synchronized BaseNotification create(Context context, Bundle extras) {
            if (instance == null) {
                instance = new DirtyDataNotification(context, extras, this.notificationId);
            }
            return instance;
        }
    }

    protected DirtyDataNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // The request code is the notification id, and FLAG_CANCEL_CURRENT cancels an earlier
        // matching pending intent so the new one takes effect.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorDirtyDataNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_dirty_data);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_dirty_data);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorDirtyDataNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }
}
