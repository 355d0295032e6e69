/*
 * Reads an activation result broadcast and requests activation syncs for the reported feature mask
 * when the error code is 0 or -1. Any other code, including the default -2 when the extra is
 * absent, is only logged.
 */
package com.miui.cloudservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.cloud.common.XLogger;

public class CloudActivateResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra("error_code", -2);
        // A missing feature extra gives 0, which requestSyncForActivation turns away at once.
        int feature = intent.getIntExtra("activate_feature", 0);

        XLogger.log("error code: " + errorCode + ", activate feature: " + feature + ". ");
        if (errorCode == 0) {
            ActivateEventHandler.requestSyncForActivation(context, feature);
        } else if (errorCode == -1) {
            ActivateEventHandler.requestSyncForActivation(context, feature);
        }
    }
}
