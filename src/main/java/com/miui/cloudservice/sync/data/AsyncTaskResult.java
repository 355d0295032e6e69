/*
 * Holds an integer exception code, where any nonzero value counts as an exception.
 */
package com.miui.cloudservice.sync.data;

public class AsyncTaskResult {
    private int mExceptionType;

    public AsyncTaskResult(int exceptionType) {
        mExceptionType = exceptionType;
    }

    public boolean hasException() {
        return (mExceptionType != 0);
    }
}
