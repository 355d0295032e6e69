/*
 * Drops the dispatcher's cached receiver list whenever a broadcast it is registered for arrives,
 * so the next general dispatch rescans installed packages.
 */
package com.miui.cloudservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceEventReceiver extends BroadcastReceiver {
    final BrivaTorPushService service;

    ServiceEventReceiver(BrivaTorPushService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.dispatcher.clearReceivers();
    }
}
