/*
 * Runs on the fragment's handler after an activation result. It stops if the fragment has no
 * activity or that activity is destroyed; otherwise it requests sync enabled with 16.
 */
package com.miui.cloudservice.ui;

import android.app.Activity;

class SyncStateRunnable implements Runnable {

    final SyncStateActivateResponse holder;

    SyncStateRunnable(SyncStateActivateResponse holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        SyncStateActivateResponse stub = holder;
        Activity activity = stub.fragment.getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        holder.fragment.handleSyncRequest(holder.preference, true, 16);
    }
}
