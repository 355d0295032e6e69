/*
 * Decides whether and how to show a storage-quota warning notification, and handles its clicks.
 * showQuotaWarning either posts the notification through NotificationCenter for a valid warn type
 * or cancels it and wipes stored state. getNotifyStatus and recordNotifyStep share one
 * SharedPreferences file of timestamps: the first picks a step code from the stored times and the
 * loaded QuotaWarningConfig, and the second saves the time for that step. handleClick cancels the
 * notification, reports a stat, stores the click time so later checks use the clicked timing
 * rules, and opens the membership screen.
 */
package com.miui.cloudservice.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.QuotaWarningConfig;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.ClauseSettings;
import com.miui.cloudservice.util.HourRangeUtil;

import miui.cloud.common.XLogger;

public class QuotaWarningHelper {
    public static final String EXTRA_IS_SHOW_WITHOUT_BUTTON =
            "extra_is_show_noti_without_button";

    static final String ACION_QUOTA_NOTI_ON_CLICK = "quota_noti_on_click";

    /**
     * Name of the SharedPreferences file that holds every timestamp below; clearWarning empties
     * all of it.
     */
    private static final String NOTIFICATION_SETTING = "pref_sp_quota_warning";
    private static final String FIRST_NOTIFY_TIME = "first_notify_time";
    private static final String LAST_NOT_CLICKED_NOTIFY_TIME =
            "last_not_clicked_notify_time";
    private static final String LAST_CLICKED_NOTIFY_TIME =
            "last_clicked_notify_time";
    private static final String NOTIFICATION_CLICKED_TIME =
            "notification_clicked_time";

    /**
     * Step codes from getNotifyStatus; recordNotifyStep saves a timestamp only for the three
     * positive codes.
     */
    static final int NO_REASON = -1;
    private static final int NOT_CLICKED_ONCE = 1;
    private static final int NOT_CLICKED_TWICE = 2;
    private static final int CLICKED_ONCE = 3;

    /**
     * A type other than LOW_PERCENT or FULL, including null, cancels the notification and clears
     * all stored timing state rather than failing.
     */
    public static void showQuotaWarning(Context context, String type) {
        if (isValidWarnType(type)) {
            sendQuotaNotification(context, type);
        } else {
            clearWarning(context);
        }
    }

    private static void sendQuotaNotification(Context context, String type) {
        Bundle args = new Bundle();
        args.putString(QuotaWarningHelper.EXTRA_WARN_TYPE, type);
        NotificationCenter.showNotification(context,
                "BrivaTorQuotaWarningNotification", args);
    }

    /**
     * Returns true only when the device bucket is strictly below the configured threshold; equal
     * values count as not exceeded.
     */
    public static boolean isQuotaExceeded(Context context) {
        if (ClauseSettings.getDeviceBucket(context)
                < ConfigManager.getInstance().loadConfig(context).getQuotaWarningConfig().threshold) {
            return true;
        }
        return false;
    }

    /**
     * Writing the click time moves computeNotifyState onto its clicked branch, and removing both
     * last-notify times starts the clicked rate limit from the click itself.
     */
    private static void clearClickState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(QuotaWarningHelper.NOTIFICATION_SETTING,
                Context.MODE_PRIVATE);
        preferences.edit().remove(QuotaWarningHelper.LAST_NOT_CLICKED_NOTIFY_TIME)
                .remove(QuotaWarningHelper.LAST_CLICKED_NOTIFY_TIME)
                .putLong(QuotaWarningHelper.NOTIFICATION_CLICKED_TIME, System.currentTimeMillis())
                .commit();
    }

    private static void startQuotaActivity(Context context, String type) {
        Intent intent = CloudHelper.getMemberShipIntent(context);
        intent.putExtra("key_added_enter_source", getSourceName(type));
        context.startActivity(intent);
    }

    static final String EXTRA_WARN_TYPE = "extra_warn_type";

    static final String LOW_PERCENT = "low_percent";

    static final String FULL = "full";

    /**
     * TextUtils.equals treats null as unequal to both constants, so a null type is invalid.
     */
    public static boolean isValidWarnType(String type) {
        return TextUtils.equals(type, QuotaWarningHelper.LOW_PERCENT)
                || TextUtils.equals(type, QuotaWarningHelper.FULL);
    }

    /**
     * Returns NO_REASON whenever the time falls inside the 1 to 7 hour range, without reading
     * stored state. Outside that range the result comes from computeNotifyState.
     */
    public static int getNotifyStatus(Context context) {
        long now = System.currentTimeMillis();
        if (!isOutsideNotifyWindow(now)) {
            XLogger.logv("QuotaWarningNotificationCheckHelper", "Notification is not shown due to not in notifying time range");
            return QuotaWarningHelper.NO_REASON;
        }
        else {
            return computeNotifyState(context, now);
        }
    }

    /**
     * Clearing the whole preferences file removes FIRST_NOTIFY_TIME, so the next status check
     * returns NOT_CLICKED_ONCE again.
     */
    public static void clearWarning(Context context) {
        NotificationCenter.cancelNotification(context,
                "BrivaTorQuotaWarningNotification");
        SharedPreferences preferences = context.getSharedPreferences(QuotaWarningHelper.NOTIFICATION_SETTING,
                Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * The switch on a String throws NullPointerException for a null type and
     * IllegalArgumentException for any other unknown type.
     */
    public static int getTitleRes(String type, boolean hideButton) {
        switch (type) {
            case QuotaWarningHelper.LOW_PERCENT:
                return hideButton ? R.string.noti_quota_low_title_without_button
                        : R.string.noti_quota_low_title;
            case QuotaWarningHelper.FULL:
                return hideButton ? R.string.noti_quota_full_title_without_button :
                        R.string.noti_quota_full_title;
            default:
                throw new IllegalArgumentException(
                        "warnType is invalid when building notification content : \""
                                + type + "\"");
        }
    }

    // True when the time is outside the 1-7 hour range, i.e. notifying is allowed
    private static boolean isOutsideNotifyWindow(long current) {
        return !HourRangeUtil.isInHourRange(current, 1, 7);
    }

    private static String getSourceName(String type) {
        switch (type) {
            case QuotaWarningHelper.LOW_PERCENT:
                return "ntfy_almostfull";
            case QuotaWarningHelper.FULL:
                return "ntfy_full";
            default:
                throw new IllegalArgumentException(
                        "warnType is invalid when building notification source name : \""
                                + type + "\"");
        }
    }

    /**
     * Chooses a step in this order: never notified, notified but never clicked, then clicked. Each
     * window is in days from the config and is turned into milliseconds with 86400000L per day.
     * Math.abs means a clock moved backwards still gives a positive gap.
     */
    private static int computeNotifyState(Context context, long now) {
        SharedPreferences preferences = context.getSharedPreferences(QuotaWarningHelper.NOTIFICATION_SETTING,
                Context.MODE_PRIVATE);
        QuotaWarningConfig config = ConfigManager.getInstance().loadConfig(context).getQuotaWarningConfig();
        long firstNotify = preferences.getLong(QuotaWarningHelper.FIRST_NOTIFY_TIME, -1);
        // With no first-notify time stored, a notification is always due.
        if (firstNotify == -1) {
            return QuotaWarningHelper.NOT_CLICKED_ONCE;
        }

        long clickTime = preferences.getLong(QuotaWarningHelper.NOTIFICATION_CLICKED_TIME, -1);
        // Not-clicked branch: if the first notification is within firstWindowDays, re-notify after
        // shortIntervalDays, otherwise after longIntervalDays. For example, with a first window of
        // 7, a short interval of 1, and a first notice 3 days ago with the last one 1.5 days ago,
        // 1.5 ≥ 1 gives NOT_CLICKED_TWICE.
        if (clickTime == -1) {
            long lastNotNotify = preferences.getLong(QuotaWarningHelper.LAST_NOT_CLICKED_NOTIFY_TIME, -1);
            long firstDif = Math.abs(now - firstNotify);
            long dif = Math.abs(now - lastNotNotify);
            if (firstDif <= config.firstWindowDays * 86400000L) {
                return dif >= (config.shortIntervalDays * 86400000L) ?
                        QuotaWarningHelper.NOT_CLICKED_TWICE :
                        QuotaWarningHelper.NO_REASON;
            } else {
                return dif >= (config.longIntervalDays * 86400000L) ?
                        QuotaWarningHelper.NOT_CLICKED_TWICE :
                        QuotaWarningHelper.NO_REASON;
            }
        }

        // Clicked branch: nothing is due until clickedWindowDays have passed since the click.
        // After that, the first reminder comes at once, and later ones need lastClickedWindowDays
        // since the previous clicked-branch notification.
        long clickDif = Math.abs(now - clickTime);
        if (clickDif > config.clickedWindowDays * 86400000L) {
            long lastClickTime = preferences.getLong(QuotaWarningHelper.LAST_CLICKED_NOTIFY_TIME, -1);
            if (lastClickTime == -1) {
                return QuotaWarningHelper.CLICKED_ONCE;
            }
            return Math.abs(now - lastClickTime) >= (config.lastClickedWindowDays
                    * 86400000L) ? QuotaWarningHelper.CLICKED_ONCE :
                    QuotaWarningHelper.NO_REASON;
        }
        return QuotaWarningHelper.NO_REASON;
    }

    /**
     * Saves the time of the step just shown, so it should be called with the code that
     * getNotifyStatus returned. NO_REASON or any unknown code changes nothing, though the editor
     * is still committed.
     */
    public static void recordNotifyStep(Context context, int code) {
        SharedPreferences preferences = context.getSharedPreferences(QuotaWarningHelper.NOTIFICATION_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        switch (code) {
            case QuotaWarningHelper.NOT_CLICKED_ONCE:
                // The first notification sets both times, so the not-clicked branch has a
                // last-notify time to measure from.
                editor.putLong(QuotaWarningHelper.FIRST_NOTIFY_TIME, now)
                        .putLong(QuotaWarningHelper.LAST_NOT_CLICKED_NOTIFY_TIME, now);
                break;
            case QuotaWarningHelper.NOT_CLICKED_TWICE:
                editor.putLong(QuotaWarningHelper.LAST_NOT_CLICKED_NOTIFY_TIME, now);
                break;
            case QuotaWarningHelper.CLICKED_ONCE:
                editor.putLong(QuotaWarningHelper.LAST_CLICKED_NOTIFY_TIME, now);
                break;
        }
        editor.commit();
    }

    public static int getSumRes(String type, boolean hideButton) {
        switch (type) {
            case QuotaWarningHelper.LOW_PERCENT:
                return hideButton ? R.string.noti_quota_low_sum_without_button
                        : R.string.noti_quota_low_sum;
            case QuotaWarningHelper.FULL:
                return hideButton ? R.string.noti_quota_full_sum_without_button
                        : R.string.noti_quota_full_sum;
            default:
                throw new IllegalArgumentException(
                        "warnType is invalid when building notification content : \""
                                + type + "\"");
        }
    }

    /**
     * Cancels the notification before validating, so it is removed even when the intent turns out
     * to be invalid and an exception is thrown.
     */
    public static void handleClick(Context context, Intent intent) {
        NotificationCenter.cancelNotification(context, "BrivaTorQuotaWarningNotification");
        String type = intent.getStringExtra(QuotaWarningHelper.EXTRA_WARN_TYPE);
        // Both the warn type and the without-button flag must be present. The flag's default of
        // false below is never used, because a missing flag has already thrown.
        if (!isValidWarnType(type) || !intent
                .hasExtra(QuotaWarningHelper.EXTRA_IS_SHOW_WITHOUT_BUTTON)) {
            throw new IllegalArgumentException(
                    "warnType or isShowNotiWithoutBUtton is invalid when clicking quota warning notification : \""
                            + type + "\"");
        }
        // Records the stat before the state changes and before the activity is started.
        recordStat("key_click", type,
                intent.getBooleanExtra(QuotaWarningHelper.EXTRA_IS_SHOW_WITHOUT_BUTTON, false));
        clearClickState(context);
        startQuotaActivity(context, type);
    }

    public static void recordStat(String event, String type,
            boolean isShowNotiWithoutBUtton) {
        StatReporter.recordEventWithStat("category_quota_warning_notification",
                event, new QuotaStatParams(type, isShowNotiWithoutBUtton));
    }
}
