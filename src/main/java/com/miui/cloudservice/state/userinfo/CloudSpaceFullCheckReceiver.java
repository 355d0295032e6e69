/*
 * Receives the two space-full broadcasts and queues a task for each on one shared single-thread
 * executor. It passes the PendingResult from goAsync() so the work can continue after onReceive
 * returns. Missing count extras default to 0, and any other action is ignored without calling
 * goAsync.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CloudSpaceFullCheckReceiver extends BroadcastReceiver {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.miui.cloudservice.CLOUD_SAPCE_FULL_CHECK")) {
            int unsyncedCount = intent.getIntExtra("unsynced_count", 0);
            int increaseCount = intent.getIntExtra("increase_count", 0);
            executor.execute(new SpaceFullCheckTask(this, context, unsyncedCount, increaseCount, goAsync()));
        } else if (TextUtils.equals(action, "com.miui.cloudservice.CLOUD_SAPCE_FULL_UPLOAD")) {
            executor.execute(new FullUploadTask(this, context, intent, goAsync()));
        }
    }
}
