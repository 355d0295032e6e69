package com.miui.cloudservice.state;

/**
 * What the last check found for one authority: whether it syncs automatically, its data not yet
 * synced and, while it syncs, the part of it still pending; -1 where unknown.
 */
public class AuthorityState {
    final String authority;
    private volatile boolean syncEnabled;
    private volatile int dirtyCount = -1;
    private volatile int pendingCount = -1;

    public AuthorityState(String authority) {
        this.authority = authority;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public int getDirtyCount() {
        return dirtyCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    void update(boolean syncEnabled, int dirtyCount, int pendingCount) {
        this.syncEnabled = syncEnabled;
        this.dirtyCount = dirtyCount;
        this.pendingCount = pendingCount;
    }
}
