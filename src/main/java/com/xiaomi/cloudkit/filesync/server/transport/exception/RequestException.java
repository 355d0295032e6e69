/*
 * Abstract root of the transport request failures and itself a RemoteServiceException, so one
 * catch clause covers every request failure; it adds no state, and each constructor hands its
 * message and cause upward.
 */
package com.xiaomi.cloudkit.filesync.server.transport.exception;

import com.xiaomi.cloudkit.filesync.server.exception.RemoteServiceException;

public abstract class RequestException extends RemoteServiceException {
    public RequestException() {
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
