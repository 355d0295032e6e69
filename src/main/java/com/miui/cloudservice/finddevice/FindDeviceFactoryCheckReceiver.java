/*
 * Receives a broadcast and, when CloudHelper.isMiuiUi() returns true, starts
 * FindDeviceFactoryCheckActivity in a new task; otherwise it only logs.
 */
package com.miui.cloudservice.finddevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.cloudservice.util.CloudHelper;

public class FindDeviceFactoryCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs before any intent is built, so on other UIs the broadcast leaves only
        // this log line behind.
        if (!CloudHelper.isMiuiUi()) {
            Log.d("FD-FactoryCheckReceiver", "Find device does not work on xms...");
            return;
        }
        Intent factoryCheckActivityIntent = new Intent(context, FindDeviceFactoryCheckActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver
        // context.
        factoryCheckActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(factoryCheckActivityIntent);
    }
}
