/*
 * Decides when pull activity should be reported to analytics and sends the reports.
 * shouldTrackAfterPull keeps a one-day window start and a call count in the default shared
 * preferences, and track sends a log string with the current time as an analytics event.
 */
package com.miui.cloudservice.calllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import miui.analytics.XiaomiAnalytics;

public class CallLogStat {

    private static String PREF_KEY_BEGIN_PULL_TIME = "pref_key_begin_pull_time";
    private static String PREF_KEY_SUM_PULL_COUNT = "pref_key_sum_pull_count";

    private static long ONE_DAY_IN_MILLS = 24 * 60 * 60 * 1000;
    private static int SUM_PULL_COUNT_THRESHOLD_ONE_DAY = 2000;

    private static String EVENT_GET = "event_get";
    private static String KEY_TIME = "key_time";
    private static String KEY_LOG = "key_log";

    /**
     * The first call (stored start 0), or any call a day or more after the window start, resets
     * the window and returns false. Within a window, each call raises the count by one up to 2000
     * and returns false. Once the count reaches 2000, every further call returns true without
     * incrementing, starting with the 2002nd call of the window.
     */
    public static boolean shouldTrackAfterPull(Context context) {
        boolean shouldTrack = false;
        long time = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long beginPullTime = prefs.getLong(PREF_KEY_BEGIN_PULL_TIME, 0);

        if (time - beginPullTime >= ONE_DAY_IN_MILLS) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong(PREF_KEY_BEGIN_PULL_TIME, time);
            ed.putInt(PREF_KEY_SUM_PULL_COUNT, 0);
            ed.commit();
        } else {
            int sumPullCount = prefs.getInt(PREF_KEY_SUM_PULL_COUNT, 0);
            if (sumPullCount < SUM_PULL_COUNT_THRESHOLD_ONE_DAY) {
                prefs.edit().putInt(PREF_KEY_SUM_PULL_COUNT, sumPullCount + 1).commit();
            } else {
                shouldTrack = true;
            }
        }

        return shouldTrack;
    }

    public static void track(String log) {
        HashMap<String, String> stringMap = new HashMap<String, String>();
        stringMap.put(KEY_TIME, String.valueOf(System.currentTimeMillis()));
        stringMap.put(KEY_LOG, log);
        XiaomiAnalytics.getInstance().trackEvent(EVENT_GET, stringMap);
    }

}
