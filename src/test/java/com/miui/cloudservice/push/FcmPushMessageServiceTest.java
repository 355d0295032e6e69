/*
 * Checks FcmPushMessageService when it is started with the FCM messaging-event intent. A data
 * message is expected to produce the same web notification as the other push receiver. A new token
 * is expected to be stored on a local cloud server for the signed-in account. The data test builds
 * its content with MiPushMessageReceiverTest's webPush and webNotification helpers, so changing
 * those helpers changes this test too.
 */
package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmPushMessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a messaging event as the FCM client does. */
    private static void deliver(Intent event) {
        // Creates and starts the service with the event intent, once per event; the notification
        // is checked straight after with no looper idling.
        Robolectric.buildService(FcmPushMessageService.class, event).create().startCommand(0, 1);
    }

    private static Intent event() {
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
    }

    @Test
    public void fcmMessageIsHandledAsTheMiPushMessageIs() throws Exception {
        Bundle data = new Bundle();
        data.putString(RemoteMessage.KEY_MESSAGE_ID, "f1");
        // Type and content go in as separate data fields. The content is the inner JSON string
        // taken back out of webPush's message.
        data.putString("type", "webview");
        data.putString("content", new org.json.JSONObject(MiPushMessageReceiverTest.webPush("https://portal.example/fcm", false, 0))
                .getString("content"));
        deliver(event().putExtra(FirebaseMessagingService.EXTRA_MESSAGE, data));

        Notification notification = MiPushMessageReceiverTest.webNotification(app);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://portal.example/fcm", open.getStringExtra("com.miui.sdk.hybrid.extra.URL"));
        // The FCM message id carries through to the open intent's extra_message_id, as the SDK
        // message id does in the other receiver.
        assertEquals("f1", open.getStringExtra("extra_message_id"));
    }

    @Test
    public void newTokenIsRegisteredWithTheCloudForTheAccount() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            // Signs in user 1001 against this server, so the token has an account to be stored
            // under.
            SignIn.as(server, "1001");
            deliver(event().putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-1"));

            long deadline = System.currentTimeMillis() + 10000;
            // Registration finishes off the test thread, so the store is polled every 20 ms for up
            // to 10 s before asserting.
            while (server.store.get("1001", "push/token/2") == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals("fcm-token-1", server.store.get("1001", "push/token/2"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
