/*
 * Runs on binder threads and reads the service's fields directly. Getters answer from the last
 * completed check. checkSyncState only posts a request event, and callbacks go into the service's
 * callbacks list.
 */
package com.miui.cloudservice.state;

import de.greenrobot.event.EventBus;

/**
 * The sync state service's binder: answers from the service's last check and asks it for new
 * ones.
 */
class StateBinder extends IBrivaTorSyncStateService.Stub {
    private final BrivaTorSyncStateService service;

    StateBinder(BrivaTorSyncStateService service) {
        this.service = service;
    }

    @Override
    public String getSyncState() {
        BrivaTorSyncState state = service.getSyncState();
        // Before any check has stored a state, callers get "UNKNOWN".
        return (state == null ? BrivaTorSyncState.UNKNOWN : state).name();
    }

    @Override
    public int getDirtyCount() {
        // -1 before the service's authority map exists, the same unknown marker AuthorityState
        // uses.
        return service.authorityStates == null ? -1 : service.getTotalDirtyCount();
    }

    @Override
    public int getPendingCount() {
        return service.authorityStates == null ? -1 : service.getTotalPendingCount();
    }

    @Override
    public void checkSyncState(boolean force) {
        // Type 1 marks a request with no state or time, while results come back as type 2 events.
        EventBus.getDefault().post(new SyncStateEvent(1, force, null, null));
    }

    @Override
    public void registerCallback(StateCallback callback) {
        // A registration made while the list is null is dropped without notice.
        if (service.callbacks != null) {
            service.callbacks.register(callback);
        }
    }

    @Override
    public void unregisterCallback(StateCallback callback) {
        if (service.callbacks != null) {
            service.callbacks.unregister(callback);
        }
    }
}
