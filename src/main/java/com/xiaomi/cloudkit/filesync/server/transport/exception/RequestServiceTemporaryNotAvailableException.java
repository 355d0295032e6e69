/*
 * Temporary variant of the service-not-available failure that carries a retry delay hint; every
 * constructor requires the hint, so no instance exists without one, and catching the parent type
 * still catches this one.
 */
package com.xiaomi.cloudkit.filesync.server.transport.exception;

public class RequestServiceTemporaryNotAvailableException extends RequestServiceNotAvailableException {
    /**
     * Public and final, so a handler can read it directly; the class neither checks nor converts
     * it, so zero or negative values pass through as given.
     */
    public final long retryDelayHintMillis;

    public RequestServiceTemporaryNotAvailableException(long retryDelayHintMillis) {
        this.retryDelayHintMillis = retryDelayHintMillis;
    }

    public RequestServiceTemporaryNotAvailableException(String message, long retryDelayHintMillis) {
        super(message);
        this.retryDelayHintMillis = retryDelayHintMillis;
    }

    public RequestServiceTemporaryNotAvailableException(String message, Throwable cause, long retryDelayHintMillis) {
        super(message, cause);
        this.retryDelayHintMillis = retryDelayHintMillis;
    }

    public RequestServiceTemporaryNotAvailableException(Throwable cause, long retryDelayHintMillis) {
        super(cause);
        this.retryDelayHintMillis = retryDelayHintMillis;
    }
}
