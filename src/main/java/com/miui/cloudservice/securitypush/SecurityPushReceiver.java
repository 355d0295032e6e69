/*
 * Receives the explicit "sync security context" broadcast that sendSyncRequest sends to this
 * class. It runs the alias sync on a single-thread executor, using goAsync so the broadcast stays
 * pending until SyncRunnable finishes it. Any other action throws UnsupportedOperationException.
 */
package com.miui.cloudservice.securitypush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.cloud.common.XLogger;

public class SecurityPushReceiver extends BroadcastReceiver {

    /**
     * Being single-threaded, it runs overlapping sync requests one after another rather than in
     * parallel.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void sendSyncRequest(Context context) {
        Intent intent = new Intent(context, SecurityPushReceiver.class);
        intent.setAction("action.sync_security_context_to_mipush_client");
        context.sendBroadcast(intent);
    }

    private void startSync(Context context) {
        // goAsync must be called inside onReceive. The returned PendingResult has to be finished
        // by the runnable, or the broadcast stays pending.
        PendingResult pendingResult = goAsync();
        executor.execute(new SyncRunnable(this, context, pendingResult));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        XLogger.logi("receive: " + action);
        if ("action.sync_security_context_to_mipush_client".equals(action)) {
            startSync(context);
            return;
        }
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
