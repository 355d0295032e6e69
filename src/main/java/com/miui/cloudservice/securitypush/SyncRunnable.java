/*
 * Runs one alias sync for SecurityPushReceiver, then finishes the broadcast's PendingResult to
 * release it.
 */
package com.miui.cloudservice.securitypush;

import android.content.BroadcastReceiver;
import android.content.Context;

class SyncRunnable implements Runnable {
    final SecurityPushReceiver receiver;
    final Context context;
    final BroadcastReceiver.PendingResult pendingResult;

    SyncRunnable(SecurityPushReceiver receiver, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiver;
        this.context = context;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        SecurityContextManager.syncAliases(this.context);
        this.pendingResult.finish();
    }
}
