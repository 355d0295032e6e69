/*
 * Checked base type for errors reported about the remote service. It adds nothing beyond the four
 * standard Exception constructors.
 */
package com.xiaomi.cloudkit.filesync.server.exception;

public class RemoteServiceException extends Exception {
    public RemoteServiceException() {
        super();
    }

    public RemoteServiceException(String message) {
        super(message);
    }

    public RemoteServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteServiceException(Throwable cause) {
        super(cause);
    }
}
