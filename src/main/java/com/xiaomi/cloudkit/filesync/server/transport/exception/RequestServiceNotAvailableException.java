/*
 * Concrete RequestException for a service that cannot take the request; it is also the parent of
 * the temporary variant, so catching it covers both cases, and its constructors only forward
 * arguments.
 */
package com.xiaomi.cloudkit.filesync.server.transport.exception;

public class RequestServiceNotAvailableException extends RequestException {
    public RequestServiceNotAvailableException() {
    }

    public RequestServiceNotAvailableException(String message) {
        super(message);
    }

    public RequestServiceNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestServiceNotAvailableException(Throwable cause) {
        super(cause);
    }
}
