/*
 * Forwards each received broadcast's action to ProvisionService as a wakeful start, keeping the
 * device awake until the service calls completeWakefulIntent.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent serviceIntent = new Intent(ctx, ProvisionService.class);
        serviceIntent.setAction(intent.getAction());
        startWakefulService(ctx, serviceIntent);
    }
}
