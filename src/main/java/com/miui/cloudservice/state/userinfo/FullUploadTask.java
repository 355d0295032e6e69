/*
 * Runnable that the receiver queues for the full-upload broadcast. On the executor thread it
 * passes the intent to GalleryAutoSyncFailHelper.handleSpaceFullIntent and then finishes the
 * broadcast's PendingResult.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.notification.GalleryAutoSyncFailHelper;

class FullUploadTask implements Runnable {
    final Context context;
    final Intent intent;
    final BroadcastReceiver.PendingResult pendingResult;
    final CloudSpaceFullCheckReceiver receiver;

    FullUploadTask(CloudSpaceFullCheckReceiver receiver, Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        GalleryAutoSyncFailHelper.handleSpaceFullIntent(this.context, this.intent);
        // finish() comes after the handling, because it releases the broadcast and the process may
        // be stopped once no work is pending.
        this.pendingResult.finish();
    }
}
