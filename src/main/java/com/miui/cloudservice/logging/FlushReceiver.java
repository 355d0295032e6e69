/*
 * Broadcast receiver that forwards each broadcast it gets to LogManager.Listener.onFlush, with the
 * receiving context. The intent's contents are ignored.
 */
package com.miui.cloudservice.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FlushReceiver extends BroadcastReceiver {
    final LogManager.Listener listener;

    FlushReceiver(LogManager.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onFlush(context);
    }
}
