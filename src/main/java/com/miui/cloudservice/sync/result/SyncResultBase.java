package com.miui.cloudservice.sync.result;

/**
 * The outcome of a cloud request: the kind of exception it ended with, 0 for none, 1 for an
 * authentication failure, 2 for a retriable and 3 for an unretriable error.
 */
public class SyncResultBase {
    public final int exceptionType;

    public SyncResultBase(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public boolean hasError() {
        return exceptionType != 0;
    }
}
