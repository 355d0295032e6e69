/*
 * Exception raised with a message once retries run out.
 */
package com.miui.cloudservice.request.exception;

public class RetryTimeExceedException extends Exception {
    public RetryTimeExceedException(String errorMsg) {
        super(errorMsg);
    }
}
