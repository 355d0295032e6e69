/*
 * Carries a failure the server reported: the numeric result code, the result, reason and
 * description texts, and the action name the caller passed in. CheckResponse fills missing text
 * fields with empty strings.
 */
package com.xiaomi.cloudkit.filesync.server.exception;

public class OperationFailedException extends RemoteServiceException {

    public final int code;
    public final String action;
    public final String result;
    public final String reason;
    public final String description;

    public OperationFailedException(int code, String action, String result, String reason, String desc) {
        this.code = code;
        this.action = action;
        this.result = result;
        this.reason = reason;
        this.description = desc;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so subclasses print under their own name.
        return getClass().getSimpleName() + "{" +
                "code=" + code +
                ", action='" + action + '\'' +
                ", result='" + result + '\'' +
                ", reason='" + reason + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
