package com.xiaomi.cloudkit.filesync.server.exception;

/**
 * Base for answers of the remote service that break the protocol.
 */
public class ProtocolException extends RemoteServiceException {
    public ProtocolException() {
        super();
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
