// Stand-in for the open SDK's com.xiaomi.opensdk.exception.RetriableException: the request failed in a way that may pass later (network, 5xx).
package com.xiaomi.opensdk.exception;

public class RetriableException extends Exception {
    public RetriableException(String message, Throwable cause) {
        super(message, cause);
    }
}
