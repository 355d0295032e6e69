/*
 * Builds the sub-sync alert, which opens BrivaTorMainActivity and has resource title and text plus
 * a stat delete intent from NotificationCenter. isLimited blocks it on international builds, on
 * Redmi-limited devices, within a week of the last show, or when the remaining-show counter is
 * used up. afterShow updates the two prefs those checks read. The nested factory caches one
 * instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.CloudServicePrefs;

import miui.cloud.common.XLogger;

public class SubAlertNotification extends BaseNotification {

    protected SubAlertNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        return PendingIntent.getActivity(context, getNotificationId(),
                addEnterSource(intent, "BrivaTorAlertSubNotification" ),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.sub_alert_notif_content);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.sub_alert_notif_title);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context,
                "BrivaTorAlertSubNotification", getNotificationId());
    }

    @Override
    public boolean isLimited() {
        if (app.sync.util.BuildInfo.isInternationalBuild()) {
            XLogger.warn("BrivaTorAlertSubNotification",
                    "Notification is not shown for rom limited");
            return true;
        }
        if (app.sync.util.RedmiLimitChecker.isRedmiLimited()) {
            XLogger.warn("BrivaTorAlertSubNotification",
                    "Notification is not shown for redmi device limited");
            return true;
        }
        // Reads the same time pref afterShow writes, with a one-week window.
        if (NotificationRateLimiter.isRecentlyNotified(context, "pref_last_notified_time_BrivaTorAlertSubNotification", DateUtils.WEEK_IN_MILLIS, true)) {
            Log.v("BrivaTorAlertSubNotification", "Notification is not shown for time limited");
            return true;
        }

        // Uses the same key as afterShow, and the same 6 that afterShow uses as its default.
        if (NotificationRateLimiter.isCounterExhausted(context, "pref_show_number_remain_BrivaTorAlertSubNotification", 6)) {
            Log.v("BrivaTorAlertSubNotification", "Notification is not shown for show number limited");
            return true;
        }
        // super.isLimited is not called, so only the four checks above decide.
        return false;
    }

    @Override
    public void afterShow() {
        // Both prefs must be written after each show for isLimited to see them. For example, the
        // first show reads the default 6 and stores 5.
        CloudServicePrefs.setLong(context, "pref_last_notified_time_BrivaTorAlertSubNotification", System.currentTimeMillis());
        int current = CloudServicePrefs.getInt(context, "pref_show_number_remain_BrivaTorAlertSubNotification", 6);
        CloudServicePrefs.setInt(context, "pref_show_number_remain_BrivaTorAlertSubNotification", current - 1);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class SubAlertNotificationFactory extends BaseNotification.BaseNotificationFactory {
        private static SubAlertNotification instance = null;

        public SubAlertNotificationFactory(int notifictionId) {
            super(notifictionId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            // Only the first call constructs. Later calls return that instance, whose context is
            // the one afterShow and isLimited use.
            if (instance == null) {
                instance = new SubAlertNotification(context, extras, notificationId);
            }
            return instance;
        }
    }
}
