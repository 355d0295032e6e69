/*
 * Holds an immutable snapshot of success, fail and ongoing counts plus a network-wait flag.
 * ServiceNotificationHelper reads it to fill progress text and to decide whether a finish summary
 * is posted.
 */
package com.xiaomi.cloudkit.filesync.notification;

public class ServiceProgressInfo {
    public final int success;
    public final int fail;
    public final int ongoing;
    public final boolean waitNetwork;

    public ServiceProgressInfo(int success, int fail, int ongoing, boolean waitNetwork) {
        this.success = success;
        this.fail = fail;
        this.ongoing = ongoing;
        this.waitNetwork = waitNetwork;
    }

    @Override
    public String toString() {
        return "ServiceProgressInfo{" +
                "success=" + success +
                ", fail=" + fail +
                ", ongoing=" + ongoing +
                ", waitNetwork=" + waitNetwork +
                '}';
    }
}
