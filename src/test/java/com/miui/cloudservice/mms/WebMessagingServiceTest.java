/*
 * Robolectric tests of WebMessagingService against a CloudServer with account "1001" and the sms
 * TelephonyProvider. The handle helper builds the service and runs onHandleIntent on a worker
 * thread, while the test thread keeps idling the main looper so that work posted there still runs.
 * One test seeds a message written on the web and checks three results: it is stored locally, it
 * is handed to the SMS app through a started service, and it is receipted on the server. The other
 * test activates a SIM and checks that its phone list is uploaded once and not sent again.
 */
package com.miui.cloudservice.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.miui.cloudservice.SignIn;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import localprovider.TelephonyProvider;
import localserver.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the service's worker with the intent, as startService does, letting the main looper answer it. */
    private void handle(Intent intent) throws Exception {
        WebMessagingService service = Robolectric.buildService(WebMessagingService.class, intent).create().get();
        // onHandleIntent runs off the main thread, and the loop below idles the main looper every
        // 20 ms for as long as the worker is alive, so callbacks it posts there are run.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // There is no timeout: if the worker never ends, this loop never returns.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
    }

    @Test
    public void aMessageWrittenOnTheWebIsStoredHandedToTheSmsAppAndReceipted() throws Exception {
        // The server entry under m1 holds the message together with receiverMixinId "mx-9", which
        // the send intent is expected to carry as extra_mid.
        server.store.put("1001", "webmsg/m1", new JSONObject().put("receiverMixinId", "mx-9").put("entry", new JSONObject()
                .put("id", "m1").put("tag", "7").put("address", "10086").put("recipients", "10086")
                .put("body", "Hello from the web").put("folder", 1).put("status", 0).put("localTime", 1700000000000L)
                .put("bindId", 1)).toString());

        // The detail extra names only id "m1" and tag "7"; the body, address and the rest come
        // from the server entry seeded above.
        handle(new Intent("com.miui.cloudservice.mms.SEND_WEB_MESSAGE")
                .putExtra("detail", new JSONObject().put("id", "m1").put("tag", "7").toString()));

        try (Cursor c = app.getContentResolver().query(Constants.SMS_URI, new String[] {"body", "source"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Hello from the web", c.getString(0));
            // source holds the web message id, "m1".
            assertEquals("m1", c.getString(1));
        }
        // The SMS app is reached through a started service intent, which is read back from the
        // application shadow.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals("com.android.mms.transaction.ACTION_SEND_WEB_MESSAGE", send.getAction());
        assertEquals("10086", send.getStringExtra("extra_address"));
        assertEquals("mx-9", send.getStringExtra("extra_mid"));
        // A receipt with status 0 is expected under webmsg/receipt/m1.
        assertEquals(0, new JSONObject(server.store.get("1001", "webmsg/receipt/m1")).getInt("status"));
    }

    @Test
    public void thePhoneListOfTheActivatedSimIsUploadedOnce() throws Exception {
        ActivateStatusReceiver.updateActivateInfo(app, -1);
        // This activation carries a hashed SIM id instead of a ticket, and that id becomes simId
        // in the uploaded list.
        app.sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra("sim_index", 0).putExtra("activate_status", 3).putExtra("sim_inserted", true)
                .putExtra("activate_phone", "13800000000").putExtra("activate_hashed_sim_id", "sim-hash-1"));
        shadowOf(Looper.getMainLooper()).idle();

        handle(new Intent("com.miui.cloudservice.mms.UPLOAD_PHONE_LIST"));

        String settings = server.store.get("1001", "device/settings");
        assertNotNull(settings);
        // _phoneInfo is an array whose first entry holds the activated SIM's number and hashed id.
        JSONArray phones = new JSONObject(settings).getJSONArray("_phoneInfo");
        assertEquals("13800000000", phones.getJSONObject(0).getString("phone"));
        assertEquals("sim-hash-1", phones.getJSONObject(0).getString("simId"));
        // the same list is not sent again
        server.store.put("1001", "device/settings", null);
        handle(new Intent("com.miui.cloudservice.mms.UPLOAD_PHONE_LIST"));
        // The value is still null, so the second upload was skipped, while lastUploadedPhoneInfo
        // remains set on the account.
        assertEquals(null, server.store.get("1001", "device/settings"));
        assertNotNull(AccountManager.get(app).getUserData(account, "lastUploadedPhoneInfo"));
    }
}
