/*
 * Pairs a StateAndTime with the action the UI offers for it.
 */
package com.miui.cloudservice.sync2;

public class SyncState {

    static public enum SyncAction {
        SYNC,
        GRANT_CTA_PERMISSION,
        REACTIVATE_SIM,
        BUY_VIP,
        WAITING_FOR_SYNC_COMPLETE,
        WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING,
        WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD,
        WAITING_FOR_SYNC_COMPLETE_TIMEOUT
    }

    public final StateAndTime stateAndTime;
    /**
     * The constructor leaves this null; SyncStateMapper assigns it right after construction,
     * choosing among SYNC, GRANT_CTA_PERMISSION, REACTIVATE_SIM and BUY_VIP.
     */
    public SyncAction action;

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
