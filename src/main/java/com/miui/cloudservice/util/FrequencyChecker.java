/*
 * Tells whether less than a set time, 500 ms by default, has passed on the uptime clock since the
 * last mark.
 */
package com.miui.cloudservice.util;

import android.os.SystemClock;

public class FrequencyChecker {
    private final long mDuration;
    private long mLastTime;

    public FrequencyChecker() {
        this(500);
    }

    public FrequencyChecker(long duration) {
        this.mDuration = duration;
    }

    public void markTime() {
        this.mLastTime = getTime();
    }

    public boolean isFrequentSinceLastMark() {
        return isFrequentSinceLastMark(false);
    }

    public boolean isFrequentSinceLastMark(boolean markAfterCheck) {
        // Before any mark the last time is 0. For example, with a mark at 1000 and a check at
        // 1300, 300 < 500 gives true.
        boolean isFrequent = Math.abs(getTime() - this.mLastTime) < this.mDuration;
        if (markAfterCheck) {
            markTime();
        }
        return isFrequent;
    }

    private long getTime() {
        return SystemClock.uptimeMillis();
    }
}
