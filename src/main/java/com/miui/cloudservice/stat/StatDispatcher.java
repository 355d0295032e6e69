/*
 * Routes page lifecycle hooks from the stat base activities and fragments to StatHelper, and does
 * nothing when the caller's flag is false.
 */
package com.miui.cloudservice.stat;

import android.app.Activity;
import android.content.Intent;

public class StatDispatcher {
    public static void recordOnCreate(boolean recordStats, String pageName, Intent intent, Activity activity) {
        dispatchStat(recordStats, pageName, intent, activity);
    }

    public static void recordOnNewIntent(boolean recordStats, String pageName, Intent intent, Activity activity) {
        dispatchStat(recordStats, pageName, intent, activity);
    }

    /**
     * Create and new-intent share this path, so both record a source-to-target hop for the given
     * intent and page.
     */
    private static void dispatchStat(boolean recordStats, String pageName, Intent intent, Activity activity) {
        if (recordStats) {
            StatHelper.recordSourceToTarget(intent, pageName, activity);
        }
    }

    /**
     * Resume and pause pair up as page start and page end under the same page name.
     */
    public static void recordOnResume(boolean recordStats, String pageName, Activity activity) {
        if (recordStats) {
            StatHelper.recordPageStart(activity, pageName);
        }
    }

    public static void recordOnPause(boolean recordStats, String pageName) {
        if (recordStats) {
            StatHelper.recordPageEnd(pageName);
        }
    }
}
