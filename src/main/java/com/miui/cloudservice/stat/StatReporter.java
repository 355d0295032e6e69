/*
 * Static facade that forwards page start and end, source-intent, network result, count and
 * string-property events, plus account updates, to StatHelper.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

import java.util.Map;

// 统计上报入口，有对应实现的方法转交给 StatHelper
public class StatReporter {
    /**
     * Marked synchronized so that concurrent callers enter StatHelper.initialStatsIfNeeded one at
     * a time.
     */
    public static synchronized void initStat(Context context) {
        StatHelper.initialStatsIfNeeded(context);
    }

    public static void onPageStart(Activity activity, String key) {
        StatHelper.recordPageStart(activity, key);
    }

    public static void onAppCreate(Context context) {
    }

    /**
     * Same source-to-target recording that StatDispatcher uses for create and new-intent.
     */
    public static void onIntentStat(Intent intent, String key, Activity activity) {
        StatHelper.recordSourceToTarget(intent, key, activity);
    }

    public static void recordNetFailed(NetFailedStatParam statParams) {
        StatHelper.recordNetFailedEvent(statParams);
    }

    public static void recordNetSuccess(NetSuccessStatParam statParams) {
        StatHelper.recordNetSuccessEvent(statParams);
    }

    public static void onPageEnd(String key) {
        StatHelper.recordPageEnd(key);
    }

    /**
     * recordEvent and recordCountEvent take the same route; recordEventWithParams adds a parameter
     * map, as StatBroadcastReceiver does.
     */
    public static void recordEvent(String category, String key) {
        StatHelper.recordCountEvent(category, key);
    }

    public static void recordEventWithParams(String category, String key, Map<String, String> params) {
        StatHelper.recordCountEvent(category, key, params);
    }

    /**
     * The label is sent as a string property value rather than as a count.
     */
    public static void recordEventWithLabel(String category, String key, String label) {
        StatHelper.recordStringPropertyEvent(category, key, label);
    }

    public static void recordEventWithStat(String category, String key, StatEvent value) {
    }

    public static void recordEventWithData(String category, StatEvent value, String key) {
    }

    public static void recordStatEvent(StatEvent value) {
    }

    public static boolean isStatEnabled(Context context) {
        return true;
    }

    public static void recordCountEvent(String statKey, String statEvent) {
        StatHelper.recordCountEvent(statKey, statEvent);
    }

    public static void recordTimerEvent(String statKey, String statEvent) {
    }

    /**
     * Only calls StatHelper.updateAccount; StatService's daily job calls it before its uploads.
     */
    public static void syncStats(Context context) {
        StatHelper.updateAccount(context);
    }
}
