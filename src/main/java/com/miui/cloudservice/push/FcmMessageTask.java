package com.miui.cloudservice.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

/**
 * One FCM message, handled as a MiPush message is: its data pairs are the fields of the message's
 * JSON ("type", "content", ...) and its message id is kept.
 */
final class FcmMessageTask {
    private final RemoteMessage message;

    FcmMessageTask(RemoteMessage message) {
        this.message = message;
    }

    void run(Context context) {
        MiPushMessage pushMessage = new MiPushMessage();
        pushMessage.setMessageId(message.getMessageId());
        pushMessage.setContent(new JSONObject(message.getData()).toString());
        new MiPushMessageReceiver().onReceiveMessage(context, pushMessage);
    }
}
