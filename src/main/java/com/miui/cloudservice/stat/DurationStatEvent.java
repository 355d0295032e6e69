/*
 * Immutable stat event holding an elapsed time in milliseconds plus optional boxed start and end
 * timestamps.
 */
package com.miui.cloudservice.stat;

final class DurationStatEvent implements StatEvent{

    final long elapsedMillis;
    final Long startTimeMs;
    final Long endTimeMs;

    DurationStatEvent(long elapsedMillis, Long startTimeMs, Long endTimeMs) {
        this.elapsedMillis = elapsedMillis;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }
}
