/*
 * Concrete RequestIOException for network I/O failures, which can be caught either as an I/O
 * failure or as a general request failure; its constructors only pass message and cause upward.
 */
package com.xiaomi.cloudkit.filesync.server.transport.exception;

public class RequestNetworkIOException extends RequestIOException {
    public RequestNetworkIOException() {
    }

    public RequestNetworkIOException(String message) {
        super(message);
    }

    public RequestNetworkIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestNetworkIOException(Throwable cause) {
        super(cause);
    }
}
