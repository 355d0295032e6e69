/*
 * Builds a notification telling the user that items remain to sync after the sync switches were
 * turned off, and limits how often it appears. isLimited checks, in order, the international-build
 * check, the Redmi limit check, a 24-hour cooldown, and a remaining-show counter of 4. afterShow
 * updates those last two preference values. The Factory keeps one shared instance.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.sync.util.BuildInfo;
import app.sync.util.RedmiLimitChecker;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.CloudServicePrefs;

import miui.cloud.common.XLogger;

/**
 * Notify user there is still sync items after syncswitches set off.
 * <p/>
 * Filter: 1. Limited once per 24 hours 2. Show no more than 4 times
 */
public class SyncOffNotification extends BaseNotification {
    protected SyncOffNotification(Context context, Bundle data, int id) {
        super(context, data, id);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same notification id.
        // The intent is tagged with this notification's enter source.
        return PendingIntent.getActivity(context, getNotificationId(), addEnterSource(intent, "BrivaTorSyncWithOffNotification"),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(R.string.brivator_notif_content_sync_with_off);
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(R.string.brivator_notif_title_sync_with_off);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorSyncWithOffNotification",
                getNotificationId());
    }

    /**
     * Checks run cheapest-first and stop at the first that applies. The last two read the same
     * preference keys that afterShow writes.
     */
    @Override
    public boolean isLimited() {

        if (BuildInfo.isInternationalBuild()) {
            XLogger.logv("BrivaTorSyncWithOffNotification", "Notification is not shown for rom limited");
            return true;
        }

        if (RedmiLimitChecker.isRedmiLimited()) {
            XLogger.logv("BrivaTorSyncWithOffNotification", "Notification is not shown for redmi device limited");
            return true;
        }

        // Blocks the notification when the stored last-notified time is within 86400000 ms, which
        // is 24 hours.
        if (NotificationRateLimiter.isRecentlyNotified(context,
                "pref_last_notified_time_BrivaTorSyncWithOffNotification",
                86400000L,
                true)) {
            Log.v("BrivaTorSyncWithOffNotification", "Notification is not shown for time limited");
            return true;
        }

        if (NotificationRateLimiter.isCounterExhausted(context,
                "pref_show_number_remain_BrivaTorSyncWithOffNotification",
                4)) {
            Log.v("BrivaTorSyncWithOffNotification", "Notification is not shown for show number limited");
            return true;
        }

        return false;
    }

    @Override
    public void afterShow() {
        // Records the show time that the 24-hour check in isLimited reads.
        CloudServicePrefs.setLong(context, "pref_last_notified_time_BrivaTorSyncWithOffNotification",
                System.currentTimeMillis());

        // The counter starts at 4 when no value is stored and drops by one for each show, so the
        // fifth attempt is blocked by isCounterExhausted.
        int showNumberRemain = CloudServicePrefs.getInt(context,
                "pref_show_number_remain_BrivaTorSyncWithOffNotification",
                4);
        CloudServicePrefs.setInt(context, "pref_show_number_remain_BrivaTorSyncWithOffNotification",
                showNumberRemain - 1);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * The instance is kept in a static field. Only the first create call builds it, and later
     * calls return that object with its original context and data.
     */
    static final class Factory extends BaseNotification.BaseNotificationFactory {
        private static SyncOffNotification instance;

        public Factory(int id) {
            super(id);
        }

        @Override
        public BaseNotification create(Context context, Bundle data) {

            if (instance == null) {
                instance = new SyncOffNotification(context, data, notificationId);
            }
            return instance;
        }
    }

}
