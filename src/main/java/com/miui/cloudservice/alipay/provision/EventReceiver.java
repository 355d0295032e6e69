/*
 * Answers any broadcast it is registered for by logging the intent and asking the shared
 * KeyRecordStore to schedule its check job; the intent's action is not inspected.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        miui.cloud.common.XLogger.log("Handle action. ", intent);
        KeyRecordStore.getInstance(context).scheduleCheckJob();
    }
}
