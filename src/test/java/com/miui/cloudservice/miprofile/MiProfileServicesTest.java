package com.miui.cloudservice.miprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;

import com.miui.cloudservice.SignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localprovider.ContactsProvider;
import localserver.CloudServer;

import org.json.JSONObject;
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
    private final AtomicReference<Message> reply = new AtomicReference<>();
    private CloudServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        // 1002's card is on and bound to 13800000002; 1003 has none
        server.store.put(null, "card/phone/13800000002", "1002");
        server.store.put("1002", "card/setting/CloudCard", "true");
        server.store.put(null, "card/phone/13800000003", "1003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Binds the service and sends it a message as the contacts app does; its answer lands in reply. */
    private void send(int what, Bundle data) throws Exception {
        Messenger service = new Messenger(Robolectric.buildService(MiProfileMessengerService.class).create().get()
                .onBind(new Intent()));
        Message request = Message.obtain(null, what);
        request.setData(data);
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set(Message.obtain(msg));
            }
        });
        service.send(request);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Message ask(int what, Bundle data) throws Exception {
        send(what, data);
        await(() -> reply.get() != null);
        return reply.get();
    }

    private static Bundle bundle(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        return data;
    }

    @Test
    public void theContactsAppTurnsTheCardSnippetOnThroughTheMessenger() throws Exception {
        Bundle data = new Bundle();
        data.putBoolean("EXTRA_BOOLEAN_MIPROFILE", true);

        Message answer = ask(13, data);

        assertEquals(14, answer.what);
        assertTrue(answer.getData().getBoolean("EXTRA_BOOLEAN_MIPROFILE"));
        assertEquals("true", server.store.get("1001", "card/setting/ContactSnippetVisible"));
    }

    @Test
    public void turningTheCardOnPutsTheAccountsNumberOnTheProfile() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        AccountManager.get(app).setUserData(account, "acc_user_phone_list", "[\"13800000001\"]");
        Uri me = app.getContentResolver().insert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, new ContentValues());
        Bundle data = new Bundle();
        data.putBoolean("EXTRA_BOOLEAN_MIPROFILE", true);

        Message answer = ask(3, data);

        assertEquals(4, answer.what);
        assertTrue(answer.getData().getBoolean("EXTRA_BOOLEAN_MIPROFILE"));
        assertEquals("true", server.store.get("1001", "card/setting/CloudCard"));
        try (Cursor numbers = app.getContentResolver().query(Uri.withAppendedPath(me, "data"), new String[] {"data1"},
                null, null, null)) {
            assertTrue(numbers.moveToFirst());
            assertEquals("13800000001", numbers.getString(0));
        }
    }

    @Test
    public void theCheckAnswersTheFirstNumberWithACard() throws Exception {
        Bundle data = new Bundle();
        data.putStringArrayList("phoneNumber", new ArrayList<>(Arrays.asList("138 0000 0003", "138-0000-0002")));

        Message answer = ask(5, data);

        assertEquals(6, answer.what);
        assertEquals("13800000002", answer.getData().getString("phoneNumber"));
    }

    @Test
    public void aCardRequestReachesTheNumbersAccount() throws Exception {
        Message answer = ask(7, bundle("phoneNumber", "138 0000 0002"));

        assertEquals(8, answer.what);
        assertEquals(0, answer.getData().getInt("EXTRA_INT_MIPROFILE"));
        JSONObject request = new JSONObject(server.store.get("1002", "card/message/1"));
        assertEquals("Request", request.getString("msgType"));
        assertEquals("1001", request.getString("from"));
    }

    @Test
    public void aBatchRequestReachesTheAccountsWithACard() throws Exception {
        Bundle data = new Bundle();
        data.putStringArrayList("phoneNumber", new ArrayList<>(Arrays.asList("13800000002", "13800000003")));

        Message answer = ask(20, data);

        assertEquals(21, answer.what);
        assertTrue(answer.getData().getBoolean("EXTRA_BOOLEAN_MIPROFILE"));
        assertEquals("1001", new JSONObject(server.store.get("1002", "card/message/1")).getString("from"));
        assertNull(server.store.get("1003", "card/message/1"));
    }

    @Test
    public void acceptingARequestLetsTheRequesterKnowTheCard() throws Exception {
        server.store.put("1001", "card/message/5", "{\"msgType\":\"Request\",\"from\":\"1002\",\"read\":false}");
        Bundle data = bundle("id", "5");
        data.putString("EXTRA_STRING_MIPROFILE", "Request");

        Message answer = ask(9, data);

        assertEquals(10, answer.what);
        assertEquals(0, answer.getData().getInt("EXTRA_INT_MIPROFILE"));
        assertEquals("1001", new JSONObject(server.store.get("1002", "card/iknow/1")).getString("from"));
    }

    @Test
    public void savingASentCardAddsItToTheContactsAndAcceptsIt() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        server.store.put("1001", "card/message/7", "{\"msgType\":\"SendCard\",\"from\":\"1002\",\"read\":false}");

        Message answer = ask(1, bundle("EXTRA_STRING_MIPROFILE", "{\"sourceId\":\"7\",\"name\":{\"formatted\":\"Bob\"},"
                + "\"phoneNumbers\":[{\"value\":\"13800000002\",\"verified\":true}]}"));

        assertEquals(2, answer.what);
        assertTrue(answer.getData().getString("EXTRA_URI_MIPROFILE").startsWith("content://com.android.contacts/contacts/lookup/"));
        assertEquals("1002", new JSONObject(server.store.get("1001", "card/iknow/7")).getString("from"));
    }

    @Test
    public void aSavedCardJoinsTheContactItBelongsTo() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        long alice = localContact("13800000009");
        long carol = localContact("13800000003");

        // the contacts app names the contact the card belongs to
        Bundle data = bundle("EXTRA_STRING_MIPROFILE", "{\"sourceId\":\"7\",\"name\":{\"formatted\":\"Bob\"},"
                + "\"phoneNumbers\":[{\"value\":\"13800000002\",\"verified\":true}]}");
        data.putLong("id", alice);
        assertEquals("content://com.android.contacts/contacts/lookup/" + alice + "/" + alice,
                ask(1, data).getData().getString("EXTRA_URI_MIPROFILE"));

        // no contact named: the card joins the contact that has its number
        reply.set(null);
        assertEquals("content://com.android.contacts/contacts/lookup/" + carol + "/" + carol,
                ask(1, bundle("EXTRA_STRING_MIPROFILE", "{\"sourceId\":\"8\",\"name\":{\"formatted\":\"Cy\"},"
                        + "\"phoneNumbers\":[{\"value\":\"13800000003\",\"verified\":true}]}"))
                        .getData().getString("EXTRA_URI_MIPROFILE"));
        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"contact_id"}, "sourceid IN ('7', '8')", null, "sourceid")) {
            c.moveToNext();
            assertEquals(alice, c.getLong(0));
            c.moveToNext();
            assertEquals(carol, c.getLong(0));
        }
    }

    /** A contact the user made on the phone, with one number; answers its contact id. */
    private long localContact(String number) {
        Uri raw = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(Uri.withAppendedPath(raw, "data"), phone);
        return Long.parseLong(raw.getLastPathSegment());
    }

    @Test
    public void readingAMessageMarksItRead() throws Exception {
        server.store.put("1001", "card/message/3", "{\"msgType\":\"Request\",\"from\":\"1002\",\"read\":false}");
        Bundle data = new Bundle();
        data.putStringArrayList("id", new ArrayList<>(Arrays.asList("3")));

        send(15, data);

        await(() -> server.store.get("1001", "card/message/3").contains("\"read\":true"));
        assertTrue(new JSONObject(server.store.get("1001", "card/message/3")).getBoolean("read"));
    }

    @Test
    public void aKnownCardGetsItsNickName() throws Exception {
        server.store.put("1001", "card/iknow/c1", "{\"from\":\"1002\"}");
        Bundle data = bundle("id", "c1");
        data.putString("nickName", "Bobby");

        send(18, data);

        await(() -> server.store.get("1001", "card/iknow/c1").contains("Bobby"));
        assertEquals("Bobby", new JSONObject(server.store.get("1001", "card/iknow/c1")).getString("nickName"));
    }

    @Test
    public void recommendationsNameTheContactsWithACard() throws Exception {
        server.store.put("1001", "contact/item/77", "{\"type\":\"contact\",\"content\":{\"id\":\"77\",\"tag\":1,"
                + "\"phoneNumbers\":[{\"type\":\"mobile\",\"value\":\"13800000002\"},{\"value\":\"13800000003\"}]}}");

        send(19, new Bundle());

        await(() -> server.store.get("1001", "card/recommend") != null);
        assertEquals("recommended", server.store.get("1001", "card/recommend"));
        JSONObject recommend = new JSONObject(server.store.get("1001", "card/message/1"));
        assertEquals("77", recommend.getString("contactId"));
        assertEquals("13800000002", recommend.getString("phoneNumber"));
        assertFalse(server.store.list("1001", "card/message/").containsKey("card/message/2"));
    }

    @Test
    public void theBoundNumbersAreTheAccounts() throws Exception {
        AccountManager.get(app).setUserData(account, "acc_user_phone_list", "[\"13800000001\"]");

        Message answer = ask(16, new Bundle());

        assertEquals(17, answer.what);
        assertEquals("[\"13800000001\"]", answer.getData().getString("EXTRA_STRING_MIPROFILE"));
    }

    @Test
    public void theDeleteBroadcastDeletesTheKnownCardInTheCloud() throws Exception {
        server.store.put("1001", "card/iknow/c1", "{\"name\":\"Ann\"}");

        app.sendBroadcast(new Intent("com.miui.cloudservice.miprofile.action.DELETE").setPackage(app.getPackageName())
                .putExtra("id", "c1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals("com.miui.cloudservice.miprofile.action.DELETE", forwarded.getAction());
        MiProfileService service = Robolectric.buildService(MiProfileService.class, forwarded).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(forwarded));
        worker.start();
        worker.join(20000);

        assertNull(server.store.get("1001", "card/iknow/c1"));
    }
}
