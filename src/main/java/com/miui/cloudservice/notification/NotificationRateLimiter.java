/*
 * Time-based and counter-based gates stored in CloudServicePrefs, each under a preference name the
 * caller chooses.
 */
package com.miui.cloudservice.notification;

import android.content.Context;

import com.miui.cloudservice.util.CloudServicePrefs;

public class NotificationRateLimiter {
    public static boolean isRecentlyNotified(Context context, String tag, long interval) {
        return isRecentlyNotified(context, tag, interval, false);
    }

    public static boolean isRecentlyNotified(Context context, String tag, long interval, boolean newIfNotFound) {
        long now = System.currentTimeMillis();
        // 0 means nothing was ever recorded. Without newIfNotFound, 0 + interval lies far in the
        // past, so the result is false.
        long lastNotifyTime = CloudServicePrefs.getLong(context, tag, 0L);
        // With newIfNotFound, the first call starts the window now and returns true for a positive
        // interval: now < now + 259,200,000.
        if (newIfNotFound && lastNotifyTime == 0) {
            CloudServicePrefs.setLong(context, tag, now);
            lastNotifyTime = now;
        }
        return now < lastNotifyTime + interval;
    }

    public static boolean isCounterExhausted(Context context, String tag, int max) {
        // A missing value reads as max, so the counter counts as exhausted only when max itself is
        // 0 or less.
        return CloudServicePrefs.getInt(context, tag, max) <= 0;
    }
}
