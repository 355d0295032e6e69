/*
 * Marks server failures with code 53003 or 10014 and carries the same fields as
 * OperationFailedException.
 */
package com.xiaomi.cloudkit.filesync.server.exception;

public class MiDriveUnavailableException extends OperationFailedException {

    public MiDriveUnavailableException(int code, String action, String result, String reason, String desc) {
        super(code, action, result, reason, desc);
    }
}
