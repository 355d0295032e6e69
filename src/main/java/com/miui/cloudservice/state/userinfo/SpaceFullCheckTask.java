/*
 * Runnable that CloudSpaceFullCheckReceiver queues for the space-full check broadcast. On the
 * executor thread it runs GallerySpaceFullCheckHelper.checkAndNotify with the broadcast's two
 * counts, then finishes the PendingResult so the broadcast is released.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;

class SpaceFullCheckTask implements Runnable {
    final Context context;
    final int unsyncedCount;
    final int increaseCount;
    final BroadcastReceiver.PendingResult pendingResult;
    final CloudSpaceFullCheckReceiver receiver;

    SpaceFullCheckTask(CloudSpaceFullCheckReceiver receiver, Context context, int unsyncedCount, int increaseCount, BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiver;
        this.context = context;
        this.unsyncedCount = unsyncedCount;
        this.increaseCount = increaseCount;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        GallerySpaceFullCheckHelper.checkAndNotify(this.context, this.unsyncedCount, this.increaseCount);
        // This is called only after the check returns, so the broadcast stays pending for the
        // whole check.
        this.pendingResult.finish();
    }
}
