/*
 * Defines a fixed-text low-memory notification that opens BrivaTorMainActivity and is posted no
 * more than once every three days. The factory returns one static instance built on the first call
 * and ignores extras afterwards. NotificationCenter checks isLimited before posting and calls
 * afterShow after notify. Both use the same preference key, so the time afterShow stores is what
 * isLimited later compares against.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.CloudServicePrefs;

public class MemoryLowNotification extends BaseNotification {
    static final class MemoryLowNotificationFactory extends BaseNotificationFactory {
        /**
         * Static, so every create after the first returns this object for the life of the process.
         */
        private static MemoryLowNotification instance;

        public MemoryLowNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            if (instance == null) {
                instance = new MemoryLowNotification(context, extras, this.notificationId);
            }
            return instance;
        }
    }

    protected MemoryLowNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // Request code 2001 is shared with other names, and FLAG_CANCEL_CURRENT replaces an
        // earlier matching pending intent.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorMemoryLowNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_memory_low);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_memory_low);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorMemoryLowNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * 259200000 ms equals 3 × 86400000 ms, and the window is measured from the time afterShow
     * stores under this key.
     */
    @Override
    public boolean isLimited() {
        // shown at most once every three days
        if (!NotificationRateLimiter.isRecentlyNotified(this.context, "pref_last_notified_time_BrivaTorMemoryLowNotification", 259200000L)) {
            return false;
        }
        // Verbose log only; showNotification also logs that the post was skipped.
        Log.v("BrivaTorMemoryLowNotification", "Notification is not shown for time limited");
        return true;
    }

    @Override
    public void afterShow() {
        // Written only after notify has been called, so limited attempts never reach this and
        // never extend the window.
        CloudServicePrefs.setLong(this.context, "pref_last_notified_time_BrivaTorMemoryLowNotification", System.currentTimeMillis());
    }
}
