/*
 * A Firebase messaging service. Each received message is wrapped in an FcmMessageTask and handed
 * to PushMessageDispatcher. On a new token, the service records FCM as the push type, saves the
 * token, and only then starts a PushRegisterTask.
 */
package com.miui.cloudservice.push;

import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

import messaging.BaseMessagingService;

public class FcmPushMessageService extends BaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void handleDeletedMessages() {
        // Deleted messages are only logged, with no recovery.
        Logger.log("onFCMDeletedMessages");
    }

    @Override
    public void handleMessageReceived(RemoteMessage message) {
        PushMessageDispatcher.dispatch(this, new FcmMessageTask(message));
    }

    @Override
    public void handleNewToken(String token) {
        PushSettings.setPushType(this, PushSettings.TYPE_FCM);
        PushSettings.saveToken(this, token);
        new PushRegisterTask(2).start();
    }
}
