/*
 * Runs each intent through one handler object on the IntentService worker thread, and forwards
 * package-install broadcasts to the same handler while the service lives. The handler is created
 * before the receiver is registered in onCreate, and the receiver is unregistered in onDestroy.
 */
package com.miui.cloudservice.push;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Started by PushServiceStartedReceiver: hands each intent to BrivaTorPushServiceIntentHandler on
 * the service's worker thread, then releases the receiver's wake lock.
 */
public class BrivatorPushService extends IntentService {
    private BrivaTorPushServiceIntentHandler handler;
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs on the main thread, so it can overlap a call to onHandleIntent on the
            // worker thread.
            handler.onPackageAdd();
        }
    };

    public BrivatorPushService() {
        super("BrivatorPushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new BrivaTorPushServiceIntentHandler(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, which a filter without this scheme
        // would not match.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            handler.onHandleIntent(intent);
        } finally {
            // In finally, so the wake lock is released even when the handler throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }
}
