/*
 * Named HandlerThread that holds a count of metered traffic bytes, which other threads read
 * through getTrafficMeteredFluxBytes.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import android.os.HandlerThread;

public class TrafficMeteredFluxMonitor extends HandlerThread {
    /**
     * Public and volatile, so a write from any thread is visible to the getter; nothing in this
     * class updates it.
     */
    public volatile long mTrafficMeteredFluxBytes;

    public TrafficMeteredFluxMonitor() {
        super("TrafficMeteredFluxMonitor");
    }

    public long getTrafficMeteredFluxBytes() {
        return this.mTrafficMeteredFluxBytes;
    }
}
