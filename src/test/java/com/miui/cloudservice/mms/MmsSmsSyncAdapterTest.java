package com.miui.cloudservice.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import java.lang.reflect.Field;
import java.util.List;

import localprovider.TelephonyProvider;
import localserver.CloudServer;
import miui.provider.ExtraTelephony;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MmsSmsSyncAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        for (String authority : new String[] {"sms", "mms", "mms-sms"}) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        resolver = app.getContentResolver();
        // the SIM in slot 0 is activated: the account service gave it a ticket for its number
        ActivateStatusReceiver.updateActivateInfo(app, -1);
        app.sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra("sim_index", 0).putExtra("activate_status", 3).putExtra("sim_inserted", true)
                .putExtra("activate_phone", "13800000000").putExtra("activate_ticket", "ticket-1"));
        shadowOf(Looper.getMainLooper()).idle();
        server.store.put(null, "ticket/ticket-1", "13800000000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncUploadsTheNewMessageAndDownloadsTheServersOnes() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "Your balance is 42");
        sms.put("type", 1);
        sms.put("date", 1700000000000L);
        resolver.insert(Telephony.Sms.CONTENT_URI, sms);
        // another phone of the account uploaded a message under the same number's bind id
        server.store.put("1001", "bind/ticket-1", "1");
        server.store.put("1001", "sms/item/30", new JSONObject().put("type", "sms").put("content", new JSONObject()
                .put("id", "30").put("tag", 2).put("type", 0).put("bindId", 1).put("folder", 1).put("status", 0)
                .put("localTime", 1690000000000L).put("body", "See you at 8").put("address", "13900000000")
                .put("recipients", "13900000000")).toString());
        server.store.put("1001", "sms/tag", "2");
        server.store.put("1001", "sms/id", "30");

        SyncResult result = SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);

        assertFalse(result.toString(), result.hasError());
        JSONObject uploaded = new JSONObject(server.store.get("1001", "sms/item/31")).getJSONObject("content");
        assertEquals("Your balance is 42", uploaded.getString("body"));
        assertEquals(1, uploaded.getLong("bindId"));
        try (Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[] {"body", "source", "sync_state"},
                null, null, "date")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("See you at 8", c.getString(0));
            assertEquals("30", c.getString(1));
            c.moveToNext();
            assertEquals("31", c.getString(1));
            assertEquals(2, c.getInt(2));
        }
    }

    @Test
    public void aTextDeletedByItsUriIsDeletedAloneOnTheServer() throws Exception {
        Uri[] texts = new Uri[3];
        for (int i = 0; i < 3; i++) {
            ContentValues sms = new ContentValues();
            sms.put("address", "10086");
            sms.put("body", "Text " + i);
            sms.put("date", 1700000000000L + i);
            texts[i] = resolver.insert(Telephony.Sms.CONTENT_URI, sms);
        }
        assertFalse(SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null).hasError());

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI,
                ContentUris.parseId(texts[1])), null, null));
        assertFalse(SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null).hasError());

        int deleted = 0;
        for (String item : server.store.list("1001", "sms/item/").values()) {
            JSONObject content = new JSONObject(item).getJSONObject("content");
            if ("deleted".equals(content.optString("status"))) {
                deleted++;
                assertEquals("Text 1", content.getString("body"));
            }
        }
        assertEquals(1, deleted);
    }

    @Test
    public void anOlderTextIsUploadedBehindMoreThanABatchOfNewerBlockedOnes() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "Your balance is 42");
        sms.put("date", 1700000000000L);
        resolver.insert(Telephony.Sms.CONTENT_URI, sms);
        for (int i = 1; i <= 11; i++) {
            ContentValues blocked = new ContentValues();
            blocked.put("address", "95000");
            blocked.put("body", "Spam " + i);
            blocked.put("date", 1700000000000L + i);
            blocked.put("block_type", 2);
            resolver.insert(Telephony.Sms.CONTENT_URI, blocked);
        }

        assertFalse(SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null).hasError());

        int uploaded = 0;
        for (String item : server.store.list("1001", "sms/item/").values()) {
            String body = new JSONObject(item).getJSONObject("content").getString("body");
            assertFalse(body, body.startsWith("Spam"));
            if ("Your balance is 42".equals(body)) {
                uploaded++;
            }
        }
        assertEquals(1, uploaded);
    }

    @Test
    public void privateAddressesTheServerDoesNotTakeLeaveTheUploadLoop() throws Exception {
        ContentValues address = new ContentValues();
        address.put("address", "10086");
        resolver.insert(ExtraTelephony.PrivateAddresses.CONTENT_URI, address);
        // the server answers every batch with answer[0]; its route goes ahead of the usual one
        String[] answer = new String[1];
        server.on("POST", "/mic/sms/v2/user/*/full/batch", call -> CloudServer.Response.ok(answer[0]));
        Field field = CloudServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> routes = (List<Object>) field.get(server);
        routes.add(0, routes.remove(routes.size() - 1));

        // a reply without a result fails the upload; the row waits for the next sync
        answer[0] = new JSONObject().put("code", 50001).put("description", "busy").toString();
        SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);
        assertEquals(1, privateAddressSyncState());
        // an item error of another code puts the row back to unsynced
        answer[0] = "{\"result\":\"ok\",\"data\":{\"list\":[{\"result\":\"error\",\"code\":50001}]}}";
        SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);
        assertEquals(0, privateAddressSyncState());
        // a confirmed entry without recipients marks the row as an error
        answer[0] = "{\"result\":\"ok\",\"data\":{\"list\":[{\"result\":\"ok\",\"data\":{\"entry\":{\"id\":\"7\",\"tag\":3}}}]}}";
        SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);
        assertEquals(3, privateAddressSyncState());
    }

    @Test
    public void anMmsWhoseConfirmedEntryCannotBeReadBackIsUploadedOnce() throws Exception {
        ContentValues address = new ContentValues();
        address.put("address", "13900000000");
        Uri addressRow = resolver.insert(Uri.parse("content://mms-sms/canonical-addresses"), address);
        ContentValues thread = new ContentValues();
        thread.put("recipient_ids", String.valueOf(ContentUris.parseId(addressRow)));
        Uri threadRow = resolver.insert(Uri.parse("content://mms-sms/conversations"), thread);
        ContentValues mms = new ContentValues();
        mms.put("thread_id", ContentUris.parseId(threadRow));
        mms.put("m_type", 128);
        mms.put("msg_box", 2);
        mms.put("mx_status", 256);
        mms.put("date", 1700000000L);
        resolver.insert(Telephony.Mms.CONTENT_URI, mms);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);

        assertEquals(1, server.store.list("1001", "sms/item/").size());
        try (Cursor c = resolver.query(Telephony.Mms.CONTENT_URI, new String[] {"sync_state"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
    }

    @Test
    public void aPrivateAddressDeletedBeforeItsFirstUploadIsDroppedNotCreated() throws Exception {
        ContentValues address = new ContentValues();
        address.put("address", "10086");
        Uri row = resolver.insert(ExtraTelephony.PrivateAddresses.CONTENT_URI, address);
        resolver.delete(row, null, null);

        SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);

        assertEquals(0, server.store.list("1001", "smspriaddr/item/").size());
        try (Cursor c = resolver.query(ExtraTelephony.PrivateAddresses.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    private int privateAddressSyncState() {
        try (Cursor c = resolver.query(ExtraTelephony.PrivateAddresses.CONTENT_URI, new String[] {"sync_state"},
                null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aPrivateAddressListedWithoutRecipientsLeavesTheOthersDownloaded() throws Exception {
        server.store.put("1001", "smspriaddr/item/5", new JSONObject().put("type", "smspriaddr").put("content",
                new JSONObject().put("id", "5").put("tag", 1).put("status", "normal").put("recipients", "13900000000"))
                .toString());
        server.store.put("1001", "smspriaddr/item/6", new JSONObject().put("type", "smspriaddr").put("content",
                new JSONObject().put("id", "6").put("tag", 2).put("status", "normal")).toString());

        SyncRunner.sync(MmsSmsSyncService.class, "sms", account, null);

        try (Cursor c = resolver.query(ExtraTelephony.PrivateAddresses.CONTENT_URI, new String[] {"address", "source"},
                null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("13900000000", c.getString(0));
            assertEquals("5", c.getString(1));
        }
    }
}
