/*
 * Turns epoch-millisecond timestamps and durations into display strings: a fixed-pattern date, a
 * relative "time ago" label that falls back to the locale's date and time, and an elapsed-duration
 * label in minutes, hours or days. Each public method returns an empty string for zero or negative
 * input. Counts are cut down by integer division before a plural resource is picked.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.miui.cloudservice.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import miui.cloud.common.XLogger;

public class TimeFormatter {

    private static final long TIME_1_MIN = 60000;

    public static String formatDate(long time) {
        return formatDateWithPattern(time, "yyyy/MM/dd");
    }

    public static String formatRelativeTime(Context context, long time) {
        if (time <= 0) {
            XLogger.loge("TimeFormatter", "invalid time");
            return "";
        }

        Date date = new Date(time);
        Date currDate = new Date();
        // A timestamp later than now can't be phrased as time ago, so it is shown as an absolute
        // date and time.
        if (date.after(currDate)) {
            XLogger.loge("TimeFormatter", "invalid time");
            return formatDateTime(context, time);
        }

        long dT = currDate.getTime() - date.getTime();
        // Bounds are inclusive: a gap of exactly one minute is still "just now", and 150000 ms
        // gives 2 minutes ago because toMinutes truncates.
        if (dT <= TIME_1_MIN) {
            return context.getString(R.string.last_sync_time_just_now);
        } else if (dT <= DateUtils.HOUR_IN_MILLIS) {
            int minutes = toMinutes(dT);
            return context.getResources().getQuantityString(R.plurals.last_sync_time_mins_ago, minutes, minutes);
        } else if (dT <= DateUtils.DAY_IN_MILLIS) {
            int hours = toHours(dT);
            return context.getResources().getQuantityString(R.plurals.last_sync_time_hours_ago, hours, hours);
        } else if (dT <= 172800000) {
            return context.getString(R.string.last_sync_time_yesterday);
        } else {
            return formatDateTime(context, time);
        }
    }

    private static int toMinutes(long millis) {
        return (int) (millis / TIME_1_MIN);
    }

    public static String formatDateWithPattern(long time, String fmt) {
        if (time <= 0) {
            XLogger.loge("TimeFormatter", "invalid time");
            return "";
        }

        //获取一个简单的日期格式
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        // The locale instance is only a starting point, since the given pattern replaces its
        // format; a new instance is built on each call.
        sdf.applyPattern(fmt);
        return sdf.format(new Date(time));
    }

    private static String formatDateTime(Context context, long time) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    public static String formatElapsed(Context context, long time) {
        if (time <= 0) {
            XLogger.loge("TimeFormatter", "invalid time");
            return "";
        }

        if (time <= DateUtils.HOUR_IN_MILLIS) {
            // Durations under a minute still show as 1 minute, for example 30000 ms truncates to 0
            // and is raised to 1; exactly one hour stays in minutes as 60.
            int minutes = Math.max(1, toMinutes(time));
            return context.getResources().getQuantityString(R.plurals.time_format_min, minutes, minutes);
        } else if (time <= DateUtils.DAY_IN_MILLIS) {
            int hours = toHours(time);
            return context.getResources().getQuantityString(R.plurals.time_format_hour, hours, hours);
        } else {
            // Whole days by truncation: 90000000 ms (25 hours) gives 1 day.
            int day = (int)(time / DateUtils.DAY_IN_MILLIS);
            return context.getResources().getQuantityString(R.plurals.time_format_day, day, day);
        }
    }

    private static int toHours(long millis) {
        return (int) (millis / DateUtils.HOUR_IN_MILLIS);
    }
}
