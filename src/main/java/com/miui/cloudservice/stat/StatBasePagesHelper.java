/*
 * Maps page lifecycle events to StatHelper calls, each gated by the caller's needRecordStats flag.
 * Create and new intent record where the page was entered from, resume records page start and
 * pause records page end.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面生命周期中的统计记录
 */
public class StatBasePagesHelper {
    public static void onPageCreate(boolean needRecordStats, String pageName, Intent intent, Activity activity) {
        recordSourceStatsIfNeeded(needRecordStats, pageName, intent, activity);
    }

    public static void onPageResume(boolean needRecordStats, String pageName, Activity activity) {
        if (needRecordStats) {
            StatHelper.recordPageStart(activity, pageName);
        }
    }

    public static void onPagePause(boolean needRecordStats, String pageName) {
        if (needRecordStats) {
            StatHelper.recordPageEnd(pageName);
        }
    }

    public static void onPageNewIntent(boolean needRecordStats, String pageName, Intent intent, Activity activity) {
        recordSourceStatsIfNeeded(needRecordStats, pageName, intent, activity);
    }

    /**
     * Create and new intent share this path, so a page re-entered through onNewIntent logs its new
     * source the same way a fresh launch does.
     */
    private static void recordSourceStatsIfNeeded(boolean needRecordStats, String pageName, Intent intent, Activity activity) {
        if (needRecordStats) {
            StatHelper.recordSourceToTarget(intent, pageName, activity);
        }
    }
}
