/*
 * Turns a push intent into a type, name and data triple and delivers it. handleIntent accepts only
 * the "micloudpush.pushmessage" action, and handleMessage parses the "message" extra as JSON
 * before passing the triple to dispatchMessage. A find-device command goes to one fixed component
 * with a permission string attached. Any other message is broadcast, one synchronous send at a
 * time, to each scanned receiver package whose matcher accepts its type and name. The scanned list
 * is cached in a volatile field and rebuilt on the first general dispatch after clearReceivers.
 */
package com.miui.cloudservice.push;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.push.PushReceiverScanner.PushReceiverInfo;

import java.util.List;
import java.util.concurrent.TimeoutException;

import miui.cloud.common.BroadcastHelper;
import miui.cloud.common.CloudLog;
import miui.content.ExtraIntent;

import org.json.JSONException;
import org.json.JSONObject;

class PushMessageDispatcher extends ContextWrapper {

    /**
     * Null means not yet scanned or just cleared; volatile so a reset made on one thread is seen
     * by a dispatch running on another.
     */
    private volatile List<PushReceiverInfo> receivers;

    public PushMessageDispatcher(Context base) {
        super(base);
    }

    /**
     * A message of another push channel (FCM) is handled as a MiPush message is.
     */
    static void dispatch(Context context, FcmMessageTask task) {
        // Runs the task on the caller's thread with the given context; no dispatcher instance or
        // cached receiver list takes part.
        task.run(context);
    }

    private void handleMessage(Intent intent) {
        // get push content
        String content = intent.getStringExtra("message");
        CloudLog.debug("message: " + content);
        if (TextUtils.isEmpty(content)) {
            CloudLog.warn("empty message content");
            return ;
        }

        // parse push content
        String type;
        String name;
        String data;
        // Two shapes are read: {"type":"cmd","name":N,"data":D} gives (cmd, N, D), and any other
        // type reads {"content":{"key":K,"value":V}} and gives (type, K, V). A missing key throws
        // JSONException, which drops the whole message.
        try {
            JSONObject json = new JSONObject(content);
            type = json.getString("type");

            if ("cmd".equals(type)) {
                // command
                name = json.getString("name");
                data = json.getString("data");
            }else {
                // notify data
                JSONObject content_json = json.getJSONObject("content");
                name = content_json.getString("key");
                data = content_json.getString("value");
            }
        } catch (JSONException e) {
            CloudLog.warn("bad message content " + e);
            return ;
        }

        // dispatch push message
        dispatchMessage(type, name, data);
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            CloudLog.warn("null intent");
            return ;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            CloudLog.warn("empty action");
            return ;
        }
        CloudLog.debug("handle action: " + action);
        // Any other non-empty action is logged and ignored.
        if ("micloudpush.pushmessage".equals(action)) {
            handleMessage(intent);
        }
    }

    private void dispatchMessage(String type, String name, String data) {
        CloudLog.debug("type: " + type + ", name: " + name + ", data: " + data);
        // Once a special handler claims the message it stops here, even if that handler's own
        // parsing failed.
        if (dispatchSpecially(type, name, data)) {
            CloudLog.debug("specially dispatched");
            return;
        }
        CloudLog.debug("did NOT specially dispatched");
        // general dispatch
        List<PushReceiverInfo> receivers = loadReceivers();
        for (PushReceiverInfo receiverInfo : receivers) {
            if (receiverInfo.matches(type, name)) {
                final Intent receiverIntent = new Intent("com.xiaomi.brivatorPush.RECEIVE");
                receiverIntent.setPackage(receiverInfo.packageName);
                receiverIntent.putExtra("pushType", type);
                receiverIntent.putExtra("pushName", name);
                receiverIntent.putExtra("pushData", data);
                CloudLog.debug("dispatch to " + receiverInfo.packageName);
                // Each receiver is waited on in turn, so a slow one delays every later match by up
                // to the send timeout.
                sendSyncBroadcast(receiverIntent, null);
            }
        }
    }

    private boolean dispatchSpecially(String type, String name, String data) {
        if ("cmd".equals(type)) {
            if ("brivator.find.cmd".equals(name)) {
                // The data string must itself be JSON and is re-serialized before sending; a parse
                // failure still returns true, so a malformed find command never falls through to
                // the general receivers.
                try {
                    JSONObject json = new JSONObject(data);
                    Intent intent = new Intent("");
                    intent.setComponent(ExtraIntent.INTENT_FIND_DEVICE_V2_CMD_RECEIVER.getComponent());
                    intent.putExtra("android.intent.extra.finddevice.command_type", "push");
                    intent.putExtra("android.intent.extra.finddevice.command", json.toString());
                    sendSyncBroadcast(intent, "miui.cloud.finddevice.RECEIVE_COMMAND");
                    return true;
                }catch (JSONException e) {
                    CloudLog.warn("bad finddevice command, bad data "+ e);
                    return true;
                }
            }
        }
        return false;
    }

    private void sendSyncBroadcast(Intent intent, String permission) {
        try {
            // Blocks for at most the 30000 timeout passed here; neither failure is rethrown, so
            // the caller carries on to its next send.
            BroadcastHelper.syncSendBroadcast(this, intent, permission,
                    30000L);
        } catch (InterruptedException e) {
            CloudLog.warn("syncSendBroadcast interrupted: " + intent);
            // Setting the interrupt flag again keeps the interruption visible to the code that
            // runs this dispatch.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            CloudLog.warn("syncSendBroadcast timeout: " + intent);
        }
        CloudLog.debug("syncSendBroadcast returned: " + intent);
    }

    private List<PushReceiverInfo> loadReceivers() {
        // Reading the field once keeps the null check and the returned list the same if
        // clearReceivers runs meanwhile; two threads that both see null each scan, and the later
        // write is kept.
        List<PushReceiverInfo> receivers = this.receivers;
        if (receivers == null) {
            receivers = PushReceiverScanner.getPushReceivers(this);
            this.receivers = receivers;
        }
        return receivers;
    }

    /**
     * ServiceEventReceiver calls this on each broadcast it gets, and the next general dispatch
     * then rescans installed packages.
     */
    public void clearReceivers() {
        receivers = null;
    }
}
