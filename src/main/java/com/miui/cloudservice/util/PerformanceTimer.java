/*
 * Logs, under the PerformanceAnalyser tag at debug level, the milliseconds since the previous
 * logged point and since startTiming, using shared static timestamps.
 */
package com.miui.cloudservice.util;

import android.util.Log;

import java.util.Locale;

/**
 * Performance timer for debug purpose. */
public class PerformanceTimer {
    private static final String LOG_TAG_PERFORMANCE = "PerformanceAnalyser";

    private static long startTime;
    private static long lastTime;

    public static void startTiming() {
        // Call this before logElapsedTime; otherwise both marks are 0 and the printed times count
        // from the epoch.
        startTime = lastTime = System.currentTimeMillis();
    }

    public static void logElapsedTime(String message) {
        if (Log.isLoggable(LOG_TAG_PERFORMANCE, Log.DEBUG)) {
            long current = System.currentTimeMillis();
            String log = String.format(Locale.US, "%s - section: %dms, total: %dms",
                    message, current - lastTime, current - startTime);
            // Advanced only while debug logging is enabled.
            lastTime = current;
            Log.d(LOG_TAG_PERFORMANCE, log);
        }
    }
}
