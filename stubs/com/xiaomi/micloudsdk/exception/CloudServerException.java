// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.exception.CloudServerException: the cloud server
// answered with an HTTP error status (statusCode), for 5xx with the retry delay it asked for.
package com.xiaomi.micloudsdk.exception;

public class CloudServerException extends Exception {
    public final int statusCode;
    /** Seconds the server asked to wait (Retry-After), or -1. */
    public final long retryTime;

    public CloudServerException(int statusCode) {
        this(statusCode, -1);
    }

    public CloudServerException(int statusCode, long retryTime) {
        super("cloud server error " + statusCode);
        this.statusCode = statusCode;
        this.retryTime = retryTime;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
