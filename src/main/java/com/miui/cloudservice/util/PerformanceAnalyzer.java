/*
 * Measures elapsed milliseconds between checkpoints using static state shared by all callers:
 * start resets both marks, and each logTime reports time since the previous checkpoint and since
 * start.
 */
package com.miui.cloudservice.util;

import android.util.Log;

import miui.cloud.log.MyLog;

import java.util.Locale;

public class PerformanceAnalyzer {
    private static long sStartTime;
    private static long sLastTime;

    public static void start() {
        sStartTime = sLastTime = System.currentTimeMillis();
    }

    public static void logTime(String subTag) {
        // use only log level DEBUG
        if (!Log.isLoggable("PerformanceAnalyser", Log.DEBUG)) {
            // Returns before reading the clock, so sLastTime is not advanced while debug logging
            // is off.
            return;
        }

        long currentTime = System.currentTimeMillis();
        String msg = String.format(Locale.US, "%s - section: %dms, total: %dms",
                subTag, currentTime - sLastTime, currentTime - sStartTime);
        sLastTime = currentTime;

        MyLog.v("PerformanceAnalyser", msg);
    }
}
