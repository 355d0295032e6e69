/*
 * Pairs a sync state with a flag that records whether the state was replaced after construction.
 */
package com.miui.cloudservice.sync2;

public class SyncStateRecord {
    public SyncState syncState;
    public boolean changed;

    public SyncStateRecord(SyncState state) {
        syncState = state;
        changed = false;
    }

    /**
     * Any call sets changed, even when newState is the state already held.
     */
    public void setSyncState(SyncState newState) {
        syncState = newState;
        changed = true;
    }

    @Override
    public String toString() {
        return "SyncStateRecord{" +
                "syncState=" + syncState +
                ", changed=" + changed +
                '}';
    }
}
