/*
 * Checks that find-device commands reach the find-device command receiver by two routes. One is
 * FindDeviceCmdTransferService getting a command intent. The other is BrivaTorPushService's
 * dispatcher handling a "cmd" push. awaitCommand looks at every broadcast the app has sent so far
 * and matches by the explicit component's class name, so only explicitly addressed intents count.
 */
package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceCmdTransferServiceTest {
    private static final String FIND_DEVICE_RECEIVER = "com.xiaomi.finddevice.v2.command.CommandReceiver";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main thread until a broadcast reaches the find-device command receiver. */
    private Intent awaitCommand() throws Exception {
        // Up to 500 rounds of idling and a 10 ms sleep. It throws instead of returning null, so a
        // missing forward fails with a clear message.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                // Broadcasts without a component are skipped, so an implicit broadcast with the
                // same action would not satisfy the check.
                if (intent.getComponent() != null && FIND_DEVICE_RECEIVER.equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no command reached the find-device receiver");
    }

    @Test
    public void commandIsForwardedToTheFindDeviceReceiver() throws Exception {
        Intent command = new Intent("miui.intent.action.FIND_DEVICE_COMMAND")
                .putExtra("android.intent.extra.finddevice.command", "{\"cmd\":\"locate\"}");
        // The command JSON given in the extra must arrive byte for byte under the same extra name.
        Robolectric.buildService(FindDeviceCmdTransferService.class, command).create().startCommand(0, 1);

        Intent forwarded = awaitCommand();
        assertEquals("com.xiaomi.finddevice", forwarded.getComponent().getPackageName());
        assertEquals("{\"cmd\":\"locate\"}", forwarded.getStringExtra("android.intent.extra.finddevice.command"));
    }

    @Test
    public void findDevicePushIsSentToTheFindDeviceReceiver() throws Exception {
        BrivaTorPushService service = Robolectric.setupService(BrivaTorPushService.class);
        String message = new JSONObject().put("type", "cmd").put("name", "brivator.find.cmd")
                .put("data", "{\"cmd\":\"lock\"}").toString();
        // The dispatcher runs on its own thread, so the test thread stays free to idle the main
        // looper in awaitCommand while it works.
        new Thread(() -> service.dispatcher.handleIntent(new Intent("micloudpush.pushmessage").putExtra("message", message))).start();

        Intent forwarded = awaitCommand();
        // Commands from a push are marked with command type "push". The data is compared by its
        // parsed cmd field, so whitespace or key order in the forwarded JSON does not matter.
        assertEquals("push", forwarded.getStringExtra("android.intent.extra.finddevice.command_type"));
        assertEquals("lock", new JSONObject(forwarded.getStringExtra("android.intent.extra.finddevice.command")).getString("cmd"));
    }
}
