package util;

import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Parts of the AI SDK's request ids.
 */
public final class IdUtils {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private IdUtils() {
    }

    /** This process and the request's place among its requests, e.g. "1234-7". */
    public static String idSegment() {
        return Process.myPid() + "-" + SEQUENCE.incrementAndGet();
    }
}
