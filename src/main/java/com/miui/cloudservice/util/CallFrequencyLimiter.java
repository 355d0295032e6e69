package com.miui.cloudservice.util;

import android.os.SystemClock;

/**
 * Tells whether a call comes within a second of the last one marked.
 */
public class CallFrequencyLimiter {
    private static final long MIN_INTERVAL_MILLIS = 1000;
    private long lastCallTime = -MIN_INTERVAL_MILLIS;

    public synchronized boolean isTooFrequent() {
        return SystemClock.elapsedRealtime() - lastCallTime < MIN_INTERVAL_MILLIS;
    }

    public synchronized void markCalled() {
        lastCallTime = SystemClock.elapsedRealtime();
    }
}
