/*
 * Runs one sync of the Wi-Fi sync service through SyncRunner against the local cloud server for
 * user 1001. Before the sync, one network is saved locally and another is stored on the server.
 * The server side is seeded through the store keys wifi/item/<id>, wifi/tag and wifi/id. After the
 * sync, the local network must appear on the server under the next id, and the server's network
 * must appear locally with its id as uuid.
 */
package com.miui.cloudservice.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;

import localprovider.WifiProvider;
import localserver.CloudServer;

import miui.provider.Wifi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiSyncAdapterTest {
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(WifiProvider.class, Wifi.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncUploadsTheSavedNetworkAndDownloadsTheServersOnes() throws Exception {
        ContentValues home = new ContentValues();
        home.put("ssid", "\"Home\"");
        home.put("psk", "\"secret123\"");
        home.put("keyMgmt", "WPA-PSK");
        resolver.insert(Wifi.CONTENT_URI, home);
        // The server item has id 9 and tag 4, and wifi/tag and wifi/id are seeded with the same
        // values; the upload is then expected under wifi/item/10.
        server.store.put("1001", "wifi/item/9", new JSONObject().put("type", "wifi").put("content", new JSONObject()
                .put("id", "9").put("tag", 4).put("status", "custom").put("ssid", "\"Office\"").put("keyMgmt", "NONE")).toString());
        server.store.put("1001", "wifi/tag", "4");
        server.store.put("1001", "wifi/id", "9");

        // The sync runs with null extras; if it reports an error, the result's text becomes the
        // failure message.
        SyncResult result = SyncRunner.sync(WifiSyncService.class, Wifi.AUTHORITY, account, null);

        assertFalse(result.toString(), result.hasError());
        JSONObject uploaded = new JSONObject(server.store.get("1001", "wifi/item/10")).getJSONObject("content");
        assertEquals("\"secret123\"", uploaded.getString("psk"));
        // Rows are ordered by ssid, so the quoted Home row comes first: it gets uuid 10 from the
        // upload and sync_state 2, while Office keeps the server's id 9.
        try (Cursor c = resolver.query(Wifi.CONTENT_URI, new String[] {"ssid", "uuid", "sync_state"}, null, null, "ssid")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("\"Home\"", c.getString(0));
            assertEquals("10", c.getString(1));
            assertEquals(2, c.getInt(2));
            c.moveToNext();
            assertEquals("\"Office\"", c.getString(0));
            assertEquals("9", c.getString(1));
        }
    }
}
