/*
 * Broadcast receiver that calls Registration.onRetry on each broadcast. It uses the context
 * captured at construction, not the one passed to onReceive.
 */
package com.miui.cloudservice.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RetryReceiver extends BroadcastReceiver {
    final LogManager.Registration registration;
    final Context context;

    RetryReceiver(LogManager.Registration registration, Context context) {
        this.registration = registration;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // this.context is the stored context, not the onReceive parameter of the same name.
        registration.onRetry(this.context);
    }
}
