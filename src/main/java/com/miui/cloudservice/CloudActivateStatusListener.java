/*
 * Listener that CloudApp adds to ActivateStatusReceiver. On activation it passes the feature mask
 * from the extras to ActivateEventHandler to request syncs, and on deactivation it passes the mask
 * to onDeactivated; any other event is ignored.
 */
package com.miui.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.cloud.common.XLogger;

public class CloudActivateStatusListener implements ActivateStatusReceiver.ActivateStatusListener {
    private final Context context;

    CloudActivateStatusListener(Context context) {
        this.context = context;
    }

    @Override
    public void onActivateStatusChanged(int status, ActivateStatusReceiver.Event event, Bundle extras) {
        XLogger.verbose("CloudActivateStatusListener", "onActivateStatusChanged event %s", event);
        switch (event) {
            case EVENT_ACTIVATED:
                // Bundle.getInt gives 0 when the key is absent, and a 0 mask makes
                // requestSyncForActivation return early. extras must not be null, since it is read
                // without a check.
                int activateFeature = extras.getInt("extra_activate_feature_indices");
                ActivateEventHandler.requestSyncForActivation(context, activateFeature);
                break;
            case EVENT_UNACTIVATED:
                int deactivateFeature = extras.getInt("extra_activate_feature_indices");
                ActivateEventHandler.onDeactivated(context, deactivateFeature);
                break;
        }
    }
}
