/*
 * Counts down at most three attempts of a caller's loop and enforces the pattern while
 * (loopForRetry()) { ...; done() or retry(...) }. Each loop body must end in exactly one done or
 * retry; otherwise the next loopForRetry, or a second ending call, throws IllegalStateException.
 * retry sleeps for a RetryDelayConfig delay before the next pass, or rethrows the reason once the
 * countdown reaches zero.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import com.xiaomi.cloudkit.common.utils.CKLogger;

public class RetryControl {
    public static final int MAX_RETRY_LIMIT = 3;
    /**
     * Starts true so that the first loopForRetry call passes its check.
     */
    private boolean loopEnded = true;
    private boolean finished = false;
    private int retryCountDown = 3;

    public void done() {
        if (this.loopEnded) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }
        this.loopEnded = true;
        this.finished = true;
    }

    public int getRetryCountDown() {
        return this.retryCountDown;
    }

    public boolean loopForRetry() {
        boolean wasLoopEnded = this.loopEnded;
        this.loopEnded = false;
        if (!wasLoopEnded) {
            throw new IllegalStateException("either *done* or *retry* must be called at the end of a loop");
        }
        if (this.finished) {
            return false;
        }
        // Decremented before each attempt, so the three attempts see 2, 1 and 0, and retry on the
        // last one rethrows.
        this.retryCountDown--;
        return true;
    }

    public <TypeRetryReason extends Exception> void retry(TypeRetryReason reason, long delayHintMillis) throws InterruptedException, TypeRetryReason {
        if (this.loopEnded) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }
        this.loopEnded = true;
        if (this.retryCountDown <= 0) {
            throw reason;
        }
        // Thread.interrupted clears the interrupt flag; an interrupted thread gets
        // InterruptedException instead of a sleep.
        if (!Thread.interrupted()) {
            long delay = RetryDelayConfig.getDelay(delayHintMillis);
            CKLogger.i("RetryControl", "Need retry after " + delay + " ms, because " + reason);
            Thread.sleep(delay);
            return;
        }
        throw new InterruptedException();
    }
}
