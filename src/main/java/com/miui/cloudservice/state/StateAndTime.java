/*
 * Pairs a sync State with a timestamp in an immutable value object. The constructor rejects a null
 * state or a negative time, and equals and hashCode compare both fields so equal pairs behave as
 * equal keys.
 */
package com.miui.cloudservice.state;

import java.util.Objects;

public class StateAndTime {
    public enum State {
        SUCCESS,
        CTA_PERMISSION_DENY_ERROR,
        ACTIVATE_ERROR,
        CLOUD_STORAGE_FULL_ERROR,
        SPACE_LIMIT_ERROR,
        WLAN_ONLY_ERROR,
        REQUEST_ERROR,
        INTERNAL_ERROR,
        AUTHENTICATION_ERROR,
        IO_ERROR,
        PARSE_ERROR,
        ALREADY_IN_PROGRESS_ERROR,

        UNKNOWN_ERROR,

        BUG_FIX_MI_CANCELED,

        BUG_FIX_CANCELED,

        // initial sync state
        INIT,
    }

    public final State state;
    public final long time;

    public StateAndTime(State state, long time) {
        if (state == null) {
            throw new IllegalArgumentException("state can't be null");
        }
        // A time of zero is accepted; only negative values are rejected.
        if (time < 0) {
            throw new IllegalArgumentException("time can't less than 0");
        }
        this.state = state;
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        // Enum identity is enough for the state check, and instanceof makes a null argument return
        // false.
        return obj instanceof StateAndTime &&
                this.state == ((StateAndTime) obj).state &&
                this.time == ((StateAndTime) obj).time;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal objects in the same hash
        // bucket.
        return Objects.hash(state, time);
    }

    @Override
    public String toString() {
        return "StateAndTime{" +
                "state=" + state +
                ", time=" + time +
                '}';
    }
}
