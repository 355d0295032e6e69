/*
 * Takes push intents, pulls a type, name and data out of their JSON message and delivers them. One
 * find-device command goes to a fixed component, and everything else goes by broadcast to each
 * registered push client whose type and name sets match. The client list is queried once and
 * cached until onPackageAdd clears it.
 */
package com.miui.cloudservice.push;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeoutException;

import miui.cloud.common.XBroadcast;
import miui.cloud.common.XLogger;
import miui.content.ExtraIntent;

import org.json.JSONException;
import org.json.JSONObject;

class BrivaTorPushServiceIntentHandler extends ContextWrapper {
    private volatile List<BrivaTorPushClientParser.PushClient> mPushClients;

    public BrivaTorPushServiceIntentHandler(Context base) {
        super(base);
    }

    /**
     * Only the "micloudpush.pushmessage" action is acted on; any other non-empty action is logged
     * and dropped.
     */
    public void onHandleIntent(Intent intent) {
        if (null == intent) {
            XLogger.loge("null intent");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            XLogger.loge("empty action");
            return;
        }

        XLogger.logi("handle action: " + action);
        if ("micloudpush.pushmessage".equals(action)) {
            handlePushMessage(intent);
        }
    }

    private void handlePushMessage(Intent intent) {
        String message = intent.getStringExtra("message");
        XLogger.logi("message: " + message);
        if (TextUtils.isEmpty(message)) {
            XLogger.loge("empty message content");
            return;
        }

        String type;
        String name;
        String data;
        try {
            // Accepted shapes are {"type":"cmd","name":n,"data":d}, or any other type with
            // {"content":{"key":n,"value":d}}; a missing field throws and the whole message is
            // dropped.
            JSONObject msg = new JSONObject(message);
            type = msg.getString("type");
            if ("cmd".equals(type)) {
                name = msg.getString("name");
                data = msg.getString("data");
            } else {
                JSONObject content = msg.getJSONObject("content");
                name = content.getString("key");
                data = content.getString("value");
            }
        } catch (JSONException e) {
            XLogger.loge("bad message content " + e);
            return;
        }

        dispatchPush(type, name, data);
    }

    private void dispatchPush(String type, String name, String data) {
        XLogger.logi("type: " + type + ", name: " + name + ", data: " + data);
        // Special handling wins, so a push it claims is never also sent to ordinary clients.
        if (dispatchSpecialPush(type, name, data)) {
            XLogger.logi("specially dispatched");
            return;
        }

        XLogger.logi("did NOT specially dispatched");
        for (BrivaTorPushClientParser.PushClient pushClient : getPushClientsCached()) {
            if (pushClient.hasInterestOn(type, name)) {
                // One intent per matching client, restricted to that package, so a push can reach
                // several apps one after another.
                Intent receiverIntent = new Intent("com.xiaomi.brivatorPush.RECEIVE");
                receiverIntent.setPackage(pushClient.packageName);
                receiverIntent.putExtra("pushType", type);
                receiverIntent.putExtra("pushName", name);
                receiverIntent.putExtra("pushData", data);
                XLogger.logi("dispatch to " + pushClient.packageName);
                dispatchPushByBroadcast(receiverIntent, null);
            }
        }
    }

    private boolean dispatchSpecialPush(String type, String name, String data) {
        if ("cmd".equals(type)
                && "brivator.find.cmd".equals(name)) {
            JSONObject cmd;
            try {
                cmd = new JSONObject(data);
            } catch (JSONException e) {
                XLogger.loge("bad finddevice command, bad data " + e);
                // Still returns true so a malformed find command is dropped rather than passed on
                // to ordinary clients.
                return true;
            }
            Intent intent = new Intent("");
            // The target component is set explicitly, and the command is re-serialized from the
            // parsed JSON rather than forwarded as the raw data string.
            intent.setComponent(ExtraIntent.INTENT_FIND_DEVICE_V2_CMD_RECEIVER.getComponent());
            intent.putExtra("android.intent.extra.finddevice.command_type", "push");
            intent.putExtra("android.intent.extra.finddevice.command", cmd.toString());
            dispatchPushByBroadcast(intent, "miui.cloud.finddevice.RECEIVE_COMMAND");
            return true;
        }
        return false;
    }

    private void dispatchPushByBroadcast(Intent intent, String permission) {
        try {
            // Sends are made one at a time with 30 * 1000 as the timeout value; interruption and
            // timeout are logged and swallowed so the caller's loop continues to the next client.
            XBroadcast.syncSendBroadcast(this, intent, permission, 30 * 1000);
        } catch (InterruptedException e) {
            XLogger.loge("syncSendBroadcast interrupted: " + intent);
            // Restores the flag that catching InterruptedException cleared, so code further up can
            // still see the interrupt.
            Thread.currentThread().interrupt();  // reset interrupt status
        } catch (TimeoutException e) {
            XLogger.loge("syncSendBroadcast timeout: " + intent);
        }
        XLogger.logi("syncSendBroadcast returned: " + intent);
    }

    private List<BrivaTorPushClientParser.PushClient> getPushClientsCached() {
        // Reads the volatile field once into a local so a concurrent onPackageAdd cannot make it
        // null between the check and the return; two threads may both query, and the last result
        // is kept.
        List<BrivaTorPushClientParser.PushClient> clients = mPushClients;
        if (null == clients) {
            clients = BrivaTorPushClientParser.queryBrivatorPushClients(this);
            mPushClients = clients;
        }
        return clients;
    }

    public void onPackageAdd() {
        // Clearing forces the next dispatch to rescan receivers, so a newly installed client is
        // picked up.
        mPushClients = null;
    }
}
