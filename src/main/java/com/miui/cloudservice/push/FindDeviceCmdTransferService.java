/*
 * Forwards find-device command intents to the find-device receiver on a worker thread and waits
 * for the broadcast to finish, then releases the caller's wake lock.
 */
package com.miui.cloudservice.push;

import android.app.IntentService;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.concurrent.TimeoutException;

import miui.cloud.common.XBroadcast;
import miui.cloud.common.XLogger;
import miui.content.ExtraIntent;

public class FindDeviceCmdTransferService extends IntentService {
    public FindDeviceCmdTransferService() {
        super("FindDeviceCmdTransferService");
        // If the process is killed before onHandleIntent returns, the intent is delivered again.
        setIntentRedelivery(true);
    }

    protected void onHandleIntent(Intent intent) {
        try {
            intent.setComponent(ExtraIntent.INTENT_FIND_DEVICE_V2_CMD_RECEIVER.getComponent());
            try {
                // Blocks up to 30000 ms; the receiver must hold the named permission.
                XBroadcast.syncSendBroadcast(this, intent, "miui.cloud.finddevice.RECEIVE_COMMAND", 30000);
            } catch (InterruptedException e) {
                XLogger.log("syncSendBroadcast is interrupted. ");
            } catch (TimeoutException e) {
                XLogger.log("syncSendBroadcast timeout. ");
            }
        } finally {
            // The wake lock is released even after an interrupt, a timeout or any other exception.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
