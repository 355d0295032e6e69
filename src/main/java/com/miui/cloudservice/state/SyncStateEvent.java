package com.miui.cloudservice.state;

/**
 * Posted on the EventBus: type 1 asks for a check of the account's sync state, type 2 carries a
 * finished check's state, and both tell whether the check was forced.
 */
public class SyncStateEvent {
    private final int type;
    private final boolean force;
    private final BrivaTorSyncState syncState;
    private final String checkTime;

    public SyncStateEvent(int type, boolean force, BrivaTorSyncState syncState, String checkTime) {
        this.type = type;
        this.force = force;
        this.syncState = syncState;
        this.checkTime = checkTime;
    }

    public int getType() {
        return type;
    }

    public boolean isForce() {
        return force;
    }

    public BrivaTorSyncState getSyncState() {
        return syncState;
    }

    /** The deferred check time the check started with ("" for none). */
    public String getCheckTime() {
        return checkTime;
    }
}
