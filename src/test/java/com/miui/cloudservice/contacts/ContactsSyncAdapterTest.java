package com.miui.cloudservice.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;

import localprovider.ContactsProvider;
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

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncAdapterTest {
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long addContact(String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.put("account_name", account.name);
        raw.put("account_type", account.type);
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", id);
        data.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        data.put("data1", name);
        data.put("data2", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        data = new ContentValues();
        data.put("raw_contact_id", id);
        data.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        data.put("data1", phone);
        data.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        return id;
    }

    @Test
    public void syncUploadsTheNewContactAndDownloadsTheServersOnes() throws Exception {
        long local = addContact("Ann", "13800000001");
        // another device of the account uploaded Bob before
        JSONObject bob = new JSONObject().put("displayName", "Bob")
                .put("name", new JSONObject().put("givenName", "Bob").put("formatted", "Bob"))
                .put("phoneNumbers", new org.json.JSONArray().put(new JSONObject().put("type", "mobile").put("value", "13900000002")));
        server.store.put("1001", "contact/item/77", new JSONObject().put("type", "contact")
                .put("content", bob.put("id", "77").put("tag", 5)).toString());
        server.store.put("1001", "contact/tag", "5");
        server.store.put("1001", "contact/id", "77");

        SyncResult result = SyncRunner.sync(ContactsSyncService.class, ContactsContract.AUTHORITY, account, null);

        assertFalse(result.toString(), result.hasError());
        // the server keeps Ann under a new id, with her phone number
        JSONObject ann = new JSONObject(server.store.get("1001", "contact/item/78")).getJSONObject("content");
        assertEquals("13800000001", ann.getJSONArray("phoneNumbers").getJSONObject(0).getString("value"));
        // the local Ann now carries that id and is clean; Bob came down with his number
        try (Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id", "sourceid", "dirty"},
                null, null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(local, c.getLong(0));
            assertEquals("78", c.getString(1));
            assertEquals(0, c.getInt(2));
            c.moveToNext();
            assertEquals("77", c.getString(1));
            long bobId = c.getLong(0);
            try (Cursor d = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
                    "raw_contact_id=? AND mimetype=?", new String[] {String.valueOf(bobId),
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
                assertTrue(d.moveToFirst());
                assertEquals("13900000002", d.getString(0));
            }
        }
    }

    @Test
    public void syncDownloadsEachContactWithItsOwnDataWhenTheBatchFlushesMidDownload() throws Exception {
        // four small contacts, then one whose ops take the pending batch past its 500 limit
        int[] phoneCounts = {3, 3, 3, 3, 480};
        for (int i = 0; i < phoneCounts.length; i++) {
            JSONArray phones = new JSONArray();
            for (int j = 0; j < phoneCounts[i]; j++) {
                phones.put(new JSONObject().put("type", "mobile").put("value", String.format("139%02d%06d", i, j)));
            }
            JSONObject contact = new JSONObject().put("displayName", "P" + i)
                    .put("name", new JSONObject().put("givenName", "P" + i).put("formatted", "P" + i))
                    .put("phoneNumbers", phones).put("id", String.valueOf(70 + i)).put("tag", i + 1);
            server.store.put("1001", "contact/item/" + (70 + i),
                    new JSONObject().put("type", "contact").put("content", contact).toString());
        }
        server.store.put("1001", "contact/tag", String.valueOf(phoneCounts.length));
        server.store.put("1001", "contact/id", String.valueOf(70 + phoneCounts.length - 1));

        SyncResult result = SyncRunner.sync(ContactsSyncService.class, ContactsContract.AUTHORITY, account, null);

        assertFalse(result.toString(), result.hasError());
        try (Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id", "sourceid"},
                null, null, "_id")) {
            assertEquals(phoneCounts.length, c.getCount());
            while (c.moveToNext()) {
                int i = Integer.parseInt(c.getString(1)) - 70;
                try (Cursor d = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"mimetype", "data1"},
                        "raw_contact_id=?", new String[] {String.valueOf(c.getLong(0))}, null)) {
                    int names = 0;
                    Set<String> phones = new HashSet<>();
                    while (d.moveToNext()) {
                        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(d.getString(0))) {
                            assertEquals("P" + i, d.getString(1));
                            names++;
                        } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(d.getString(0))) {
                            assertTrue(d.getString(1), d.getString(1).startsWith(String.format("139%02d", i)));
                            phones.add(d.getString(1));
                        }
                    }
                    assertEquals(1, names);
                    assertEquals(phoneCounts[i], phones.size());
                }
            }
        }
    }
}
