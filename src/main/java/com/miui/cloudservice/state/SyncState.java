package com.miui.cloudservice.state;

/**
 * Pairs a read-only StateAndTime with an action that can change, and may be null until it is
 * assigned.
 */
public class SyncState {
    /**
     * {@link StateAndTime.State} is more about what happened currently.
     * {@link Action} is more about what can be done to solve the problem(s) caused by {@link StateAndTime.State}.
     */
    public enum Action {
        SYNC,
        GRANT_CTA_PERMISSION,
        REACTIVATE_SIM,
        BUY_VIP,

        /**
         * The WAITING values track progress while waiting for a sync to finish, including timeout
         * cases.
         */
        WAITING_FOR_SYNC_COMPLETE,
        WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING,
        WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD,
        WAITING_FOR_SYNC_COMPLETE_TIMEOUT
    }

    public final StateAndTime stateAndTime;
    public Action action;

    public SyncState(StateAndTime stateAndTime) {
        this.stateAndTime = stateAndTime;
    }

    @Override
    public String toString() {
        return "SyncState{" +
                "stateAndTime=" + stateAndTime +
                ", action=" + action +
                '}';
    }
}
