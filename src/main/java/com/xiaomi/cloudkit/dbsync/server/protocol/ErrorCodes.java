/*
 * Enumerates sync error kinds, each pairing a numeric code with a fixed English message. entries
 * exposes them in declaration order: CK_SYNC_UNKNOWN_ERROR with 4001 first, then codes 2001
 * through 2006.
 */
package com.xiaomi.cloudkit.dbsync.server.protocol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ErrorCodes {
    CK_SYNC_UNKNOWN_ERROR(4001, "Cloudkit sync unknown error occurred."),
    XMS_AUTH_FAIL(2001, "Xms auth fail."),
    CLOUD_SPACE_FULL(2002, "Cloud storage is full."),
    INTERRUPTED(2003, "Task was interrupted."),
    IO_ERROR(2004, "I/O error occurred."),
    SERVICE_NOT_AVAILABLE(2005, "Service not available."),
    BAD_RESPONSE(2006, "Bad response from server.");

    private static final EnumEntries<ErrorCodes> entries = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final String message;

    ErrorCodes(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static EnumEntries<ErrorCodes> getEntries() {
        return entries;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }
}
