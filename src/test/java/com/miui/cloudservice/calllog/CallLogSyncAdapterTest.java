/*
 * Checks that call log sync uploads a call made on an activated SIM and downloads a call that
 * another device uploaded under the same SIM. Setup mounts the local CallsProvider, grants the
 * call log permissions, and registers a SIM in slot 0. It then sends the account app's activation
 * broadcast for that slot and turns on auto-sync for the call log. The server holds a bind-id
 * mapping for the activation ticket and one call with server id 50. After one sync, the test
 * expects the local call under id 51 on the server and both calls locally.
 */
package com.miui.cloudservice.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import localprovider.CallsProvider;
import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CallLogSyncAdapterTest {
    /**
     * Shared by setUp and the test for permissions, system services, and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(CallsProvider.class, CallLog.AUTHORITY);
        resolver = app.getContentResolver();
        // Grants both permissions on the shadow application, so permission checks for call log
        // access pass during the test.
        shadowOf(app).grantPermissions("android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG");
        // a SIM in slot 0, activated for the cloud by the account app
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("89860000000000000001")
                        .buildSubscriptionInfo());
        ActivateStatusReceiver.updateActivateInfo(app, -1);
        // sim_index 0 matches the slot of the SIM registered above, and the ticket "ticket-1" is
        // the key the server maps to a bind id in the test.
        app.sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra("sim_index", 0).putExtra("activate_status", 3)
                .putExtra("activate_phone", "13800000000").putExtra("activate_ticket", "ticket-1"));
        // Robolectric delivers the broadcast on the main looper, so idling it lets the receiver
        // handle the activation before any sync runs.
        shadowOf(Looper.getMainLooper()).idle();
        ContentResolver.setSyncAutomatically(account, CallLog.AUTHORITY, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncUploadsTheSimsCallsAndDownloadsTheServersOnes() throws Exception {
        ContentValues call = new ContentValues();
        call.put("number", "10086");
        call.put("type", CallLog.Calls.OUTGOING_TYPE);
        call.put("date", 1700000000000L);
        call.put("duration", 30);
        // Places the call on the SIM in slot 0, the one activated above.
        call.put("simid", 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
        // the SIM's bind id is 1; another device of the account uploaded a call under it
        server.store.put("1001", "bind/ticket-1", "1");
        // The server call carries tag 2 and the same bindId 1, so it belongs to this SIM.
        server.store.put("1001", "calllog/item/50", new JSONObject().put("type", "calllog").put("content", new JSONObject()
                .put("id", "50").put("tag", 2).put("bindId", 1).put("number", "10010").put("type", "incoming")
                .put("date", 1690000000000L).put("duration", 12)).toString());
        // Tag 2 and id 50 match the stored item, so the next id the server hands out is 51, as the
        // asserts below expect.
        server.store.put("1001", "calllog/tag", "2");
        server.store.put("1001", "calllog/id", "50");

        SyncResult result = SyncRunner.sync(CallLogSyncService.class, CallLog.AUTHORITY, account, null);

        assertFalse(result.toString(), result.hasError());
        // The local call must be stored as item 51, uploaded with the SIM's bind id 1.
        JSONObject uploaded = new JSONObject(server.store.get("1001", "calllog/item/51")).getJSONObject("content");
        assertEquals("10086", uploaded.getString("number"));
        assertEquals(1, uploaded.getLong("bindId"));
        // Sorting by date puts the server call, at 1690000000000, before the local one, at
        // 1700000000000.
        try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {"number", "source_id", "my_number"},
                null, null, "date")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("10010", c.getString(0));
            assertEquals("50", c.getString(1));
            c.moveToNext();
            assertEquals("10086", c.getString(0));
            assertEquals("51", c.getString(1));
            // The uploaded local call gets my_number "1", the SIM's bind id, stored as text.
            assertEquals("1", c.getString(2));
        }
    }
}
