/*
 * Checked exception built from either a message or a wrapped cause.
 */
package com.miui.cloudservice.network.error;

public class CloudException extends Exception {
    public CloudException(String message) {
        super(message);
    }

    public CloudException(Throwable throwable) {
        super(throwable);
    }
}
