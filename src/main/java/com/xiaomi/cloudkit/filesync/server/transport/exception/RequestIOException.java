/*
 * Abstract RequestException branch that groups a request's I/O failures under one catchable type;
 * it cannot be thrown directly and only forwards constructor arguments.
 */
package com.xiaomi.cloudkit.filesync.server.transport.exception;

public abstract class RequestIOException extends RequestException {
    public RequestIOException() {
    }

    public RequestIOException(String message) {
        super(message);
    }

    public RequestIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestIOException(Throwable cause) {
        super(cause);
    }
}
