package com.miui.cloudservice.push;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class PushServiceStartedReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // The incoming intent is re-targeted at BrivatorPushService inside this package, so its
            // action and extras are forwarded unchanged.
            intent.setClass(context, BrivatorPushService.class);
            intent.setPackage(context.getPackageName());
            // Holds a wake lock until the service releases it; intents without an action are
            // dropped.
            startWakefulService(context, intent);
        }
    }
}
