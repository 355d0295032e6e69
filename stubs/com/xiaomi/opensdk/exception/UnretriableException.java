// Stand-in for the open SDK's com.xiaomi.opensdk.exception.UnretriableException: the request failed for good (bad answer, other status).
package com.xiaomi.opensdk.exception;

public class UnretriableException extends Exception {
    public UnretriableException(String message, Throwable cause) {
        super(message, cause);
    }
}
