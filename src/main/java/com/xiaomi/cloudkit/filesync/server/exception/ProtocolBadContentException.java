/*
 * Signals a server response whose content cannot be read as expected, such as JSON without a
 * readable result code. It only adds the standard exception constructors.
 */
package com.xiaomi.cloudkit.filesync.server.exception;

public class ProtocolBadContentException extends ProtocolException {
    public ProtocolBadContentException() {
        super();
    }

    public ProtocolBadContentException(String message) {
        super(message);
    }

    public ProtocolBadContentException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtocolBadContentException(Throwable cause) {
        super(cause);
    }

}
