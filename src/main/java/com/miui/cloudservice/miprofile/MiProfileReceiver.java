package com.miui.cloudservice.miprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MiProfileReceiver extends BroadcastReceiver {
    private static final String TAG = "MiProfileReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            MpLog.e(TAG, "intent is null, which should never happen!");
            return;
        }
        MpLog.d(TAG, "onReceive(): intent = " + intent);
        Intent miProfileIntent = new Intent(context, MiProfileService.class);
        miProfileIntent.setAction(intent.getAction());
        if (intent.getExtras() != null) {
            miProfileIntent.putExtras(intent.getExtras());
        }
        context.startService(miProfileIntent);
    }
}
