// Stand-in for the open SDK's com.xiaomi.opensdk.pdc.SyncException: a personal-data-cloud request failed.
package com.xiaomi.opensdk.pdc;

public class SyncException extends Exception {
    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
