/*
 * Pairs a SyncState with a changed flag that starts false, is set true by each updateSyncState
 * call, and is never reset here.
 */
package com.miui.cloudservice.state;

public class SyncStateRecord {
    public SyncState syncState;
    public boolean changed;

    public SyncStateRecord(SyncState state) {
        this.syncState = state;
        this.changed = false;
    }

    public void updateSyncState(SyncState syncState) {
        this.syncState = syncState;
        this.changed = true;
    }

    @Override
    public String toString() {
        return "SyncStateRecord{" +
                "syncState=" + syncState +
                ", changed=" + changed +
                '}';
    }
}
