/*
 * States that PaintManager stores and returns from its readiness check.
 */
package com.xiaomi.aicr.paintmanager;

public enum PaintManagerStatus {
    UNDOWNLOADED,
    UNSUPPORTED,
    CONNECTED,
    UNCONNECTED,
    LOW_POWER,
    OVER_HEATING
}
