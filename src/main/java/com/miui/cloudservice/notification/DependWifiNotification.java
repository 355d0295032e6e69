/*
 * Defines the notification for unsynced items. Its plural title is built from the all-dirty count,
 * and its text differs between international and other builds. The factory keeps one static
 * instance for the process, so later posts reuse it with only the count refreshed.
 * NotificationCenter calls isLimited before posting and afterShow after notify. Both use one
 * preference key holding the last post time, which keeps posts at least three days apart.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.CloudServicePrefs;

import miui.os.Build;

public class DependWifiNotification extends BaseNotification {
    /**
     * Number of unsynced items, used as the plural quantity in the title; it is 0 when extras lack
     * the key.
     */
    private int allDirtyCount;

    static final class DependWifiNotificationFactory extends BaseNotificationFactory {
        /**
         * Static, so every factory of this type shares it until the process ends, and it keeps the
         * context from the first create call.
         */
        private static DependWifiNotification instance;

        public DependWifiNotificationFactory(int notificationId) {
            super(notificationId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // Only the first call builds the instance; later extras refresh the dirty count.
            if (instance == null) {
                instance = new DependWifiNotification(context, extras, this.notificationId);
            } else if (extras != null) {
                // Null extras leave the previous count as it was instead of resetting it to 0.
                instance.allDirtyCount = extras.getInt("extra_all_dirty_count", 0);
            }
            return instance;
        }
    }

    public DependWifiNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
        if (extras != null) {
            extras.getString("extra_authority", "");
            extras.getInt("extra_dirty_count", 0);
            this.allDirtyCount = extras.getInt("extra_all_dirty_count", 0);
        }
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // Restricts the explicit intent to this app's package before the enter source is added.
        intent.setPackage(context.getPackageName());
        // With FLAG_CANCEL_CURRENT, any earlier intent with this request
        // code is replaced.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorDependWifiNotification"), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        // IS_INTERNATIONAL_BUILD chooses between two text resources, while the title stays the
        // same either way.
        return context.getString(Build.IS_INTERNATIONAL_BUILD ? R.string.brivator_notif_content_depend_wifi : R.string.brivator_notif_content_depend_wifi_china);
    }

    @Override
    protected String getContentTitle(Context context) {
        Resources resources = context.getResources();
        int i = this.allDirtyCount;
        // getQuantityString picks the plural form for the count and also formats the count into
        // it, so 1 and 5 can use different wording.
        return resources.getQuantityString(R.plurals.items_unsynced, i, Integer.valueOf(i));
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorDependWifiNotification", getNotificationId());
    }

    /**
     * 259200000 ms is 3 × 86400000 ms, measured from the time afterShow stores under this same
     * preference key.
     */
    @Override
    public boolean isLimited() {
        // shown at most once every three days
        if (!NotificationRateLimiter.isRecentlyNotified(this.context, "pref_last_notified_time_BrivaTorDependWifiNotification", 259200000L)) {
            // Nothing was posted inside the window, so the post may go ahead.
            return false;
        }
        Log.v("BrivaTorDependWifiNotification", "Notification is not shown for time limited");
        return true;
    }

    @Override
    public void afterShow() {
        // Runs only after notify has been called, so a limited attempt never reaches here and
        // never pushes the three-day window forward.
        CloudServicePrefs.setLong(this.context, "pref_last_notified_time_BrivaTorDependWifiNotification", System.currentTimeMillis());
    }
}
