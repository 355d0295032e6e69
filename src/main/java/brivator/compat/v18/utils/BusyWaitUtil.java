/*
 * Retries an action until it returns a value, it throws something other than
 * NotAvailableException, or a timeout measured with the uptime clock runs out. The action gets the
 * start time and a zero-based retry count, and signals "try again later" by throwing
 * NotAvailableException.
 */
package brivator.compat.v18.utils;

import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

public class BusyWaitUtil {

    public static class NotAvailableException extends Exception {
    }

    public interface Action<ValueType> {
        ValueType doAction(long startTimeMillis, long retryCount) throws NotAvailableException;
    }

    public static <ValueType> ValueType busyWait(final Action<ValueType> action,
                                                 final long timeoutMillis, final long retryIntervalMillis)
            throws InterruptedException, TimeoutException {

        // A zero timeout is allowed and still makes one attempt; a zero interval is rejected.
        if (null == action || timeoutMillis < 0 || retryIntervalMillis <= 0) {
            throw new IllegalArgumentException("null == action || timeoutMillis < 0 || retryIntervalMillis <= 0");
        }

        final long startTimeMillis = SystemClock.uptimeMillis();

        // Each pass makes one attempt; only NotAvailableException leads to a retry, and any other
        // exception escapes at once.
        for (long retryCount = 0; ; ++retryCount) {
            try {
                return action.doAction(startTimeMillis, retryCount);
            } catch (NotAvailableException ignore) {
                // not available yet, retry after a pause
            }

            // Elapsed time counts from before the first attempt, so the time the action itself
            // takes uses up the budget.
            final long remainingTimeMillis
                    = timeoutMillis - (SystemClock.uptimeMillis() - startTimeMillis);

            if (remainingTimeMillis <= 0) {
                throw new TimeoutException();
            }

            // Sleeps no longer than the time left, e.g. with a 1000 ms timeout and 300 ms
            // interval, a failure at 900 ms sleeps 100 ms, makes one last attempt, then times out.
            Thread.sleep(Math.min(remainingTimeMillis, retryIntervalMillis));
        }
    }
}
