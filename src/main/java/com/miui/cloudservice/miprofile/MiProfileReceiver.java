/*
 * Forwards every broadcast it receives to MiProfileService as a started-service intent, copying
 * the action and, when present, the extras; the service decides what the action means.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MiProfileReceiver extends BroadcastReceiver {
    private static final String TAG = "MiProfileReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            XLogger.error(TAG, "intent is null, which should never happen!");
            return;
        }
        XLogger.debug(TAG, "onReceive(): intent = " + intent);
        Intent miProfileIntent = new Intent(context, MiProfileService.class);
        miProfileIntent.setAction(intent.getAction());
        if (intent.getExtras() != null) {
            miProfileIntent.putExtras(intent.getExtras());
        }
        // startService returns at once, and the work runs later on the service's worker thread.
        context.startService(miProfileIntent);
    }
}
