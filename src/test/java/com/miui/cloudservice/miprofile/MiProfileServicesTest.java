/*
 * Robolectric tests of the contact-card services against a CloudServer that is started for each
 * test, with user "1001" signed in. One test binds the messenger service and sends a request
 * carrying a boolean. It polls the main looper until a reply arrives, then checks that the setting
 * reached the server. The other test sends the delete broadcast, captures the service intent the
 * broadcast forwards, and runs that service's onHandleIntent on a worker thread before checking
 * the server store.
 */
package com.miui.cloudservice.miprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.miui.cloudservice.SignIn;

import java.util.concurrent.atomic.AtomicReference;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiProfileServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and signing in as "1001" makes the services act for that
        // user.
        server = CloudServer.start();
        SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theContactsAppTurnsTheCardSnippetOnThroughTheMessenger() throws Exception {
        // The IBinder from onBind is wrapped in a Messenger so that the test sends messages the
        // way a client would.
        Messenger service = new Messenger(Robolectric.buildService(MiProfileMessengerService.class).create().get()
                .onBind(new Intent()));
        AtomicReference<Message> reply = new AtomicReference<>();
        Message request = Message.obtain(null, 13);
        Bundle data = new Bundle();
        data.putBoolean("EXTRA_BOOLEAN_MIPROFILE", true);
        request.setData(data);
        // The reply handler runs on the main looper, which only advances when the polling loop
        // below idles it.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the delivered message is recycled once
                // handleMessage returns.
                reply.set(Message.obtain(msg));
            }
        });

        service.send(request);
        // Polls for up to 20 seconds, idling the main looper every 20 ms. On timeout, reply stays
        // null and the next assertion fails with a NullPointerException.
        long deadline = System.currentTimeMillis() + 20000;
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(14, reply.get().what);
        // The reply keeps the boolean that was sent, and the server stores the setting as the
        // string "true".
        assertTrue(reply.get().getData().getBoolean("EXTRA_BOOLEAN_MIPROFILE"));
        assertEquals("true", server.store.get("1001", "card/setting/ContactSnippetVisible"));
    }

    @Test
    public void theDeleteBroadcastDeletesTheKnownCardInTheCloud() throws Exception {
        server.store.put("1001", "card/iknow/c1", "{\"name\":\"Ann\"}");

        app.sendBroadcast(new Intent("com.miui.cloudservice.miprofile.action.DELETE").setPackage(app.getPackageName())
                .putExtra("id", "c1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver does not delete the card itself; it is expected to forward the same action
        // to a started service.
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals("com.miui.cloudservice.miprofile.action.DELETE", forwarded.getAction());
        MiProfileService service = Robolectric.buildService(MiProfileService.class, forwarded).create().get();
        // onHandleIntent is called on a separate thread, as a started service would run it, and
        // join waits for up to 20 seconds.
        Thread worker = new Thread(() -> service.onHandleIntent(forwarded));
        worker.start();
        worker.join(20000);

        assertNull(server.store.get("1001", "card/iknow/c1"));
    }
}
