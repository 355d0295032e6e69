/*
 * Hands any broadcast it receives straight to DumpCloudFileService, started as a foreground
 * service so the work can go on after onReceive returns.
 */
package com.miui.cloudservice.dumplog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class DumpCloudFileReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, new Intent(context, DumpCloudFileService.class));
    }
}
