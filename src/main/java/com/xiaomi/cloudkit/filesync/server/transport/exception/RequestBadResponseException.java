/*
 * Concrete RequestException subtype for a bad response, so callers can tell this failure apart by
 * its type; each of its four constructors passes an optional message and cause to the superclass
 * unchanged.
 */
package com.xiaomi.cloudkit.filesync.server.transport.exception;

public class RequestBadResponseException extends RequestException {
    public RequestBadResponseException() {
    }

    public RequestBadResponseException(String message) {
        super(message);
    }

    public RequestBadResponseException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestBadResponseException(Throwable cause) {
        super(cause);
    }
}
