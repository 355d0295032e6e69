package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.xiaomi.micloudsdk.sync.MiCloudPushResolver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BrivaTorPushService> service;

    /** The push service binds as MiCloudPushResolver binds it: by its action, in this package. */
    @Before
    public void bindable() {
        service = Robolectric.buildService(BrivaTorPushService.class).create();
        Intent bind = new Intent(MiCloudPushResolver.ACTION_PUSH_SERVICE).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BrivaTorPushService.class), service.get().onBind(bind));
    }

    /** Waits, running the main thread, for the broadcast the push should end in. */
    private Intent awaitBroadcast(String action, Runnable send) throws Exception {
        AtomicReference<Intent> got = new AtomicReference<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.set(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        send.run();
        long deadline = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    private void push(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }

    @Test
    public void pushOfAnotherTypeReachesTheReceiverThatAsksForIt() throws Exception {
        JSONObject content = new JSONObject().put("key", "commonshare.s3bk3sn5ggpu6rbu.notification").put("value", "{\"id\":7}");
        String message = new JSONObject().put("type", "notification").put("content", content).toString();

        Intent changed = awaitBroadcast("ACTION_DATA_CHANGED", () -> push(message));

        assertNotNull(changed);
        assertEquals("{\"id\":7}", changed.getStringExtra("push_data"));
    }

    @Test
    public void watermarkCommandReachesTheSharingReceiver() throws Exception {
        String message = new JSONObject().put("type", "watermark")
                .put("content", new JSONObject().put("key", "commonshare.s3bk3sn5ggpu6rbu.sync.sharer").put("value", "12"))
                .toString();
        Intent work = new Intent("micloudpush.pushmessage").putExtra("message", message);

        Intent update = awaitBroadcast("ACTION_UPDATE_DATA", () -> MiCloudPushResolver.requestWakefulPush(app, work));

        assertEquals("commonshare.s3bk3sn5ggpu6rbu.sync.sharer", update.getStringExtra("push_name"));
    }

    @Test
    public void pushServiceStartedBroadcastStartsThePushService() {
        app.sendBroadcast(new Intent("com.xiaomi.micloudpush.SERVICE_STARTED").setClass(app, PushServiceStartedReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BrivaTorPushService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.xiaomi.micloudpush.SERVICE_STARTED", started.getAction());
    }
}
