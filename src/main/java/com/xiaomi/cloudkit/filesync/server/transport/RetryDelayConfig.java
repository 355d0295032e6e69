/*
 * Chooses the sleep before a retry: a hint from 1000 to 10000 ms inclusive is used as given, and
 * anything else, such as -1 or 0, is replaced by a random delay.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import com.xiaomi.cloudkit.common.utils.CKLogger;

import java.util.Random;

public class RetryDelayConfig {
    private static Random random = new Random();

    private static long randomDelayMillis() {
        // The remainder modulo 9001 plus 1000; for example, a remainder of 2500 gives a 3500 ms
        // delay.
        return (Math.abs(random.nextLong()) % 9001) + 1000;
    }

    public static long getDelay(long hintMillis) {
        long delayMillis = (hintMillis < 1000 || hintMillis > 10000) ? randomDelayMillis() : hintMillis;
        CKLogger.d("RetryDelayConfig", "hint: " + hintMillis + ", delay: " + delayMillis);
        return delayMillis;
    }
}
