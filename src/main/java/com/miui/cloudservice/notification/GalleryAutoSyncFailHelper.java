/*
 * Decides when the gallery auto-sync failure notification appears and what a tap does, keeping its
 * timing in the private preferences file named by SP_NOTIFY_KEY. handleSpaceFullIntent turns a
 * space-full intent into a notification carrying the unsynced count, or clears all state when
 * space is enough. getNotifyCode picks a strategy code from the stored times and cloud-control
 * intervals, and recordNotifyTime stores the time for the code used. onNotificationClicked cancels
 * the notification, logs the tap, moves the stored state to the clicked branch and opens the
 * membership page.
 */
package com.miui.cloudservice.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.cloudcontrol.GalleryAutoSyncFailConfig;
import com.miui.cloudservice.hybrid.EnterSourceProvider;
import com.miui.cloudservice.state.userinfo.GallerySpaceFullCheckHelper;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.HourRangeUtil;

import miui.cloud.common.XLogger;

public class GalleryAutoSyncFailHelper {

    private static final String KEY_NOTIFY_NOT_CLICKED_TIME = "last_not_clicked_notify_time";
    private static final String KEY_NOTIFY_CLICKED_TIME = "last_clicked_notify_time";
    private static final String KEY_FIRST_NOTIFY_TIME = "first_notify_time";
    private static final String KEY_LAST_CLICKED_TIME = "notification_clicked_time";

    private static final String SP_NOTIFY_KEY = "pref_sp_gallery_auto_sync_fail";

    // Notify codes: first notification, notification never clicked, notification after a click
    private static final int NOTIFY_SHOW_NO_CLIENT = 1;
    private static final int NOTIFY_SHOW_USUAL = 2;
    private static final int NOTIFY_CLICK = 3;

    /*
    to decide which notification strategy to apply
     */
    public static int getNotifyCode(Context context) {
        long currentTimeInMillis = System.currentTimeMillis();

        if (!isNotifyTime(currentTimeInMillis)) {
            XLogger.debug("GalleryAutoSyncFailNotificationCheckHelper", "Notification is not shown due to not in notifying time range");
            return -1;
        }
        return evaluateNotifyStatus(context, currentTimeInMillis);
    }

    /*
    evaluate the notification status from the recorded notify and click times and the cloud control intervals,
    returns -1 when no notification should be shown
    */
    private static int evaluateNotifyStatus(Context context, long currentTimeInMillis) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NOTIFY_KEY, Context.MODE_PRIVATE);
        GalleryAutoSyncFailConfig config = ConfigManager.getInstance().loadConfig(context).getGalleryAutoSyncFailConfig();
        long firstNotifyTime = sharedPreferences.getLong(KEY_FIRST_NOTIFY_TIME, -1);

        // No stored first-notify time means no notification has been recorded yet, so the
        // first-notification code is returned whatever the intervals are.
        if (firstNotifyTime == -1) {
            return NOTIFY_SHOW_NO_CLIENT;
        }

        long lastClickedTime = sharedPreferences.getLong(KEY_LAST_CLICKED_TIME, -1);

        if (lastClickedTime == -1) {
            // Math.abs keeps a clock moved backwards from giving a negative gap. If the
            // not-clicked time is missing, the -1 default makes the gap about the current time, so
            // the interval test passes.
            long sinceLastNotClickTime = Math.abs(currentTimeInMillis - sharedPreferences.getLong(KEY_NOTIFY_NOT_CLICKED_TIME, -1));
            long sinceFirstNotifyTime = Math.abs(currentTimeInMillis - firstNotifyTime);

            // Example with firstStageDays 7 and firstStageIntervalDays 1: a check 3 days after the
            // first notification and 1.5 days after the last one returns NOTIFY_SHOW_USUAL. Once
            // past day 7, the laterStageIntervalDays gap applies instead.
            if (sinceFirstNotifyTime <= config.firstStageDays * DateUtils.DAY_IN_MILLIS) {
                return (sinceLastNotClickTime >= config.firstStageIntervalDays * DateUtils.DAY_IN_MILLIS) ? NOTIFY_SHOW_USUAL : -1;
            }

            return (sinceLastNotClickTime >= config.laterStageIntervalDays * DateUtils.DAY_IN_MILLIS) ? NOTIFY_SHOW_USUAL : -1;
        } else {
            // After a tap nothing is shown for clickQuietDays. The first notification after that
            // needs no gap; later ones need clickedNotifyIntervalDays since the last NOTIFY_CLICK
            // time.
            if (Math.abs(currentTimeInMillis - lastClickedTime) <= config.clickQuietDays * DateUtils.DAY_IN_MILLIS) {
                return -1;
            }

            long lastShownTime = sharedPreferences.getLong(KEY_NOTIFY_CLICKED_TIME, -1);

            return (lastShownTime == -1) ? NOTIFY_CLICK :
                    (Math.abs(currentTimeInMillis - lastShownTime) >= config.clickedNotifyIntervalDays * DateUtils.DAY_IN_MILLIS) ? NOTIFY_CLICK : -1;
        }
    }


    private static boolean isOneDayPassed(Context context, long currentTime) {
        long lastNotifyTime = GallerySpaceFullCheckHelper.getLastNotificationTime(context);

        // The last time comes from GallerySpaceFullCheckHelper, not from this class's preferences.
        // -1 means none is recorded, and the gap must be strictly over 24 hours.
        return lastNotifyTime == -1 || Math.abs(currentTime - lastNotifyTime) > DateUtils.DAY_IN_MILLIS;
    }

    private static boolean isNotifyTime(long currentTimeInMillis) {
        // Notifications are allowed only outside the span HourRangeUtil checks for hours 1 to 7.
        return !HourRangeUtil.isInHourRange(currentTimeInMillis, 1, 7);
    }

    public static void handleSpaceFullIntent(Context context, Intent intent) {
        if (intent.hasExtra("is_space_full") && intent.hasExtra("unsynced_count")) {
            boolean isSpaceFull = intent.getBooleanExtra("is_space_full", false);
            int unSyncedCount = intent.getIntExtra("unsynced_count", -1);
            // A signum of 0 or less rejects zero and negative counts, including the -1 default.
            if (Integer.signum(unSyncedCount) <= 0) {
                XLogger.debug("GalleryAutoSyncFailNotificationCheckHelper", "The received unSyncedCount is %s, which is invalid when creating gallery auto sync fail notification", unSyncedCount);
                return;
            }

            // Space is no longer full: the notification is cancelled and the stored times wiped,
            // so the next episode starts again from the first-notification code.
            if (!isSpaceFull) {
                resetState(context);
                XLogger.debug("GalleryAutoSyncFailNotificationCheckHelper", "Cloud space enough, cancel notification and reset state.");
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (!isOneDayPassed(context, currentTime)) {
                XLogger.debug("GalleryAutoSyncFailNotificationCheckHelper", "Notification is not shown due to not more than 1 day from last foreground sync fail time");
                return;
            }

            showGalleryNotification(context, unSyncedCount);
        } else {
            XLogger.error("GalleryAutoSyncFailNotificationCheckHelper", "Extra information is not received when upload gallery space full");
        }
    }

    public static void logNotifyStat(String tag, int unsyncedCount) {
        // IntStatParam carries the unsynced count with the event. On a tap the count is -1 if the
        // intent lacked the extra.
        StatReporter.recordEventWithStat("category_gallery_auto_sync_fail_notification", tag, new IntStatParam(unsyncedCount));
    }

    private static void showGalleryNotification(Context context, int unSyncedCount) {
        Bundle extras = new Bundle();
        extras.putInt("extra_unsynced_count", unSyncedCount);
        NotificationCenter.showNotification(context, "BrivaTorGalleryAutoSyncFailNotification", extras);
    }

    public static void cancelGalleryNotification(Context context) {
        NotificationCenter.cancelNotification(context, "BrivaTorGalleryAutoSyncFailNotification");
    }


    /*
     * Records the time of the shown notification according to its notify code.
     */
    public static void recordNotifyTime(Context context, int notifyCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NOTIFY_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long nowMills = System.currentTimeMillis();
        // A code with no case, such as -1, writes nothing, though the empty edit is still
        // committed.
        switch (notifyCode) {
            case NOTIFY_SHOW_NO_CLIENT:
                editor.putLong(KEY_FIRST_NOTIFY_TIME, nowMills)
                        .putLong(KEY_NOTIFY_NOT_CLICKED_TIME, nowMills);
                break;
            case NOTIFY_SHOW_USUAL:
                editor.putLong(KEY_NOTIFY_NOT_CLICKED_TIME, nowMills);
                break;
            case NOTIFY_CLICK:
                editor.putLong(KEY_NOTIFY_CLICKED_TIME, nowMills);
                break;
        }
        editor.commit();
    }

    private static void recordClickTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NOTIFY_KEY, Context.MODE_PRIVATE);
        // Keeps the first-notify time, so evaluateNotifyStatus takes its clicked branch. Removing
        // the last NOTIFY_CLICK time lets the first NOTIFY_CLICK after the quiet period through
        // without an interval.
        sharedPreferences.edit()
                .remove(KEY_NOTIFY_NOT_CLICKED_TIME)
                .remove(KEY_NOTIFY_CLICKED_TIME)
                // 记录本次点击时间到 CLICK_TIME
                .putLong(KEY_LAST_CLICKED_TIME, System.currentTimeMillis())
                .commit();
    }

    public static void resetState(Context context) {
        GalleryAutoSyncFailHelper.cancelGalleryNotification(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NOTIFY_KEY, Context.MODE_PRIVATE);
        // Clearing removes KEY_FIRST_NOTIFY_TIME, so the next evaluation returns
        // NOTIFY_SHOW_NO_CLIENT.
        sharedPreferences.edit().clear().commit();
    }

    public static void onNotificationClicked(Context context, Intent intent) {
        NotificationCenter.cancelNotification(context, "BrivaTorGalleryAutoSyncFailNotification");
        int unsyncedCount = intent.getIntExtra("extra_unsynced_count", -1);
        logNotifyStat("key_click", unsyncedCount);
        GalleryAutoSyncFailHelper.recordClickTime(context);
        openGalleryPage(context, unsyncedCount);

    }

    private static void openGalleryPage(Context context, int unSyncedCount) {
        Intent membershipIntent = CloudHelper.getMemberShipIntent(context);
        // The source tag and the unsynced count are appended as query parameters to the URL held
        // in the membership intent. That URL is written back into the intent before the activity
        // is started.
        String url = EnterSourceProvider.appendQueryParam(membershipIntent.getStringExtra("com.miui.sdk.hybrid.extra.URL"), "source", "ntfy_gallery_autosync_fail");
        url = EnterSourceProvider.appendQueryParam(url, "unsynced_count", String.valueOf(unSyncedCount));
        membershipIntent.putExtra("com.miui.sdk.hybrid.extra.URL", url);
        context.startActivity(membershipIntent);
    }

}
