/*
 * Shows the data-in-transfer notification when the broadcast carries a positive retryTime and
 * passes that value on as extra_retry_time; a missing extra (default 0) or a non-positive value
 * shows nothing.
 */
package com.miui.cloudservice.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.notification.NotificationCenter;

public class DataInTransferReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int retryTime = intent.getIntExtra("retryTime", 0);
        if (retryTime > 0) {
            Bundle extras = new Bundle();
            extras.putInt("extra_retry_time", retryTime);
            NotificationCenter.showNotification(context, "BrivaTorDataInTransferNotification", extras);
        }
    }
}
