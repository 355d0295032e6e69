/*
 * Handles MiPush callbacks for this app. onReceiveMessage logs the payload and hands it to
 * dispatchMessage. dispatchMessage parses the JSON and routes on its "type" field: antimix opens
 * the confusion alert activity, webview and webview_sso show and cache a web notification,
 * getBanners schedules the banner job, and any other type is forwarded as a wakeful broadcast.
 * onCommandResult mostly logs how push commands turned out; the one action it takes is a sync
 * request after a successful register.
 */
package com.miui.cloudservice.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.push.webpush.PushWebUrlInfo;
import com.miui.cloudservice.securitypush.SecurityContextManager;
import com.miui.cloudservice.securitypush.SecurityPushReceiver;
import com.miui.cloudservice.sync.SyncPushMessage;
import com.miui.cloudservice.sync.banner.BannerJobService;
import com.miui.cloudservice.ui.BrivaTorConfusionAlertActivity;
import com.xiaomi.micloudsdk.sync.MiCloudPushResolver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import miui.cloud.common.XLogger;
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Empty content is logged and dropped. Malformed JSON or a missing "type" throws
     * JSONException, which is caught and logged, so nothing is dispatched. Type matching is exact
     * and case-sensitive.
     */
    private void dispatchMessage(Context context, MiPushMessage message) {
        JSONObject accountLoginInfo;
        String json = message.getContent();
        if (TextUtils.isEmpty(json)) {
            XLogger.loge("empty message content");
            return;
        }
        try {
            accountLoginInfo = new JSONObject(json);
            String type = accountLoginInfo.getString("type");
            XLogger.logi("type: " + type);
            if (type.equals("antimix")) {
                SyncPushMessage pushMessage = new SyncPushMessage();
                // optString yields an empty string when "content" is absent, so parseContent never
                // receives null from here.
                pushMessage.parseContent(accountLoginInfo.optString("content"));
                Intent i = new Intent(context, BrivaTorConfusionAlertActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver context
                // rather than from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("extra_confusion_user_id", pushMessage.getUserId());
                i.putExtra("extra_confusion_device_id", pushMessage.getDeviceId());
                i.putExtra("extra_confusion_model", pushMessage.getModel());
                context.startActivity(i);
            } else if (type.equals("webview") || type.equals("webview_sso")) {
                // The whole raw JSON and the message id go to PushWebUrlInfo, and the notification
                // is shown before the content is cached.
                PushWebUrlInfo pwi = new PushWebUrlInfo(json, message.getMessageId());
                pwi.showNotification(context);
                pwi.cacheContent(context);
            } else if (type.equals("getBanners")) {
                BannerJobService.scheduleImmediateJob(context);
            } else {
                // Unknown types forward the full raw JSON, not just its content field.
                forwardPushMessage(context, json);
            }
        } catch (JSONException e) {
            XLogger.loge("can't parse push content", e);
        }
    }

    /**
     * A result code of 0 counts as success for every command. arg0 and arg1 are null when the
     * argument list is missing or too short; a one-element list gives arg1 null.
     */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (message == null) {
            XLogger.loge("null message received");
            return;
        }
        XLogger.logi(String.format("onCommandResult is called, command: %s, resultCode: %s, reason: %s, category: %s", message.getCommand(), Long.valueOf(message.getResultCode()), message.getReason(), message.getCategory()));
        String command = message.getCommand();
        List<String> cmdArgs = message.getCommandArguments();
        String arg1 = null;
        String arg0 = cmdArgs != null && cmdArgs.size() > 0 ? cmdArgs.get(0) : null;
        if (cmdArgs != null && cmdArgs.size() > 1) {
            arg1 = cmdArgs.get(1);
        }
        // Any command not matched below keeps this text.
        String logMessage = "unrecognized command";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                // A successful register is the only result that triggers work beyond logging.
                SecurityPushReceiver.sendSyncRequest(context);
                logMessage = "register_success";
            } else {
                logMessage = "register_fail";
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                // Prefixing "" makes a null arg0 the text "null" before masking, so the mask call
                // never receives null from here.
                logMessage = "set_alias_success, " + SecurityContextManager.maskDeviceId("" + arg0);
            } else {
                logMessage = "set_alias_fail, " + message.getReason();
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                logMessage = "unset_alias_success, " + SecurityContextManager.maskDeviceId("" + arg0);
            } else {
                logMessage = "unset_alias_fail, " + message.getReason();
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                logMessage = "subscribe_topic_success, " + SecurityContextManager.maskAccount("" + arg0);
            } else {
                logMessage = "subscribe_topic_fail, " + message.getReason();
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                logMessage = "unsubscribe_topic_success, " + SecurityContextManager.maskAccount("" + arg0);
            } else {
                logMessage = "unsubscribe_topic_fail, " + message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // The two arguments are joined with no separator, so "08:00" and "22:00" log as
                // "08:0022:00".
                logMessage = "set_accept_time_success, " + arg0 + arg1;
            } else {
                logMessage = "set_accept_time_fail, " + message.getReason();
            }
        }
        XLogger.logi(logMessage);
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
        if (message == null) {
            XLogger.loge("null message received");
            return;
        }
        XLogger.logi(String.format("onReceiveMessage is called, content: %s", message.getContent()));
        // The full message object is logged only on development builds.
        if (Build.IS_DEVELOPMENT_VERSION) {
            XLogger.logi(message);
        }
        dispatchMessage(context, message);
    }

    /**
     * The wakeful request here pairs with completeWakefulPush in BrivaTorPushService.
     */
    private void forwardPushMessage(Context context, String json) {
        // Receivers of the micloudpush.pushmessage action find the raw JSON under the "message"
        // extra.
        Intent intent = new Intent("micloudpush.pushmessage");
        intent.putExtra("message", json);
        MiCloudPushResolver.requestWakefulPush(context, intent);
    }
}
