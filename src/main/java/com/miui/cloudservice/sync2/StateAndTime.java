/*
 * Immutable pair of a sync result and its timestamp in milliseconds, built by SyncStateMapper and
 * compared by value.
 */
package com.miui.cloudservice.sync2;

import java.util.Objects;

public class StateAndTime {
    public enum SyncResult {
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
        /**
         * Paired with time 0 when no sync status exists for an authority.
         */
        INIT,
    }

    public final SyncResult state;
    public final long time;

    /**
     * Rejects a null state and a negative time, so callers clamp times with Math.max(..., 0)
     * before constructing.
     */
    public StateAndTime(SyncResult state, long time) {
        if (state == null) {
            throw new IllegalArgumentException("state can't be null");
        }
        if (time < 0) {
            throw new IllegalArgumentException("time can't less than 0");
        }
        this.state = state;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StateAndTime) {
            StateAndTime other = (StateAndTime) o;
            // Compares enum identity plus exact time; hashCode hashes the same two fields, so
            // equal objects get equal hashes.
            return this.state == other.state && this.time == other.time;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.state, this.time);
    }

    @Override
    public String toString() {
        return "StateAndTime{" +
                "state=" + state +
                ", time=" + time +
                '}';
    }

}
