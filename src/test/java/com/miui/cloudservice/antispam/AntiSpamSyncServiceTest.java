/*
 * Checks that anti-spam sync downloads a number blocked on another phone of the account, and that
 * a local edit wins over a newer cloud copy of the same record. The test first seeds the cloud
 * server with blocklist record b1 at version 1 and syncs once, then checks the local row. It then
 * changes the row locally, bumps the cloud record's eTag, and syncs again. Both syncs go through
 * SyncRunner against the local provider mounted at the "antispam" authority.
 */
package com.miui.cloudservice.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;

import localprovider.AntiSpamProvider;
import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamSyncServiceTest {
    /**
     * Assigned inside the test, not in a setup method, so tearDown relies on the test having
     * reached its first line.
     */
    private CloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNumberBlockedOnAnotherPhoneIsBlockedHereAndAnEditedOneWins() throws Exception {
        server = CloudServer.start();
        Account account = SignIn.as(server, "1001");
        // Mounts the local AntiSpamProvider at "antispam", the authority that both the sync and
        // the blocklist URI below use.
        Robolectric.setupContentProvider(AntiSpamProvider.class, "antispam");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri blocklist = Uri.parse("content://antispam/blocklist");
        // blocked on another phone of the account
        server.store.put("1001", "pdc/antispam/blocklist/record/b1", new JSONObject().put("eTag", 1).put("id", "b1")
                .put("type", "blocklist").put("status", "NORMAL")
                .put("content", new JSONObject().put("number", "95000123").put("type", "1")).toString());
        server.store.put("1001", "pdc/antispam/blocklist/version", "1");

        SyncResult result = SyncRunner.sync(AntiSpamSyncService.class, "antispam", account, null);
        assertFalse(result.toString(), result.hasError());
        // After the first sync the downloaded row must carry the cloud number, the cloud id b1 as
        // sync_id, and dirty 0, meaning it is not pending upload.
        try (Cursor c = resolver.query(blocklist, new String[] {"number", "sync_id", "dirty"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("95000123", c.getString(0));
            assertEquals("b1", c.getString(1));
            assertEquals(0, c.getInt(2));
        }

        // edited here while the other phone changed it too: the cloud keeps this phone's change
        ContentValues type = new ContentValues();
        type.put("type", 3);
        // With no selection this touches every blocklist row, and b1 is the only row, so only that
        // number changes to type 3.
        resolver.update(blocklist, type, null, null);
        // Re-reads the stored record and changes only its eTag from 1 to 5, so the content still
        // holds type "1" while the cloud copy is now newer than the one the phone synced.
        server.store.put("1001", "pdc/antispam/blocklist/record/b1", new JSONObject(server.store.get("1001",
                "pdc/antispam/blocklist/record/b1")).put("eTag", 5).toString());
        // Keeps the list version equal to the record's eTag, matching the first setup, where both
        // were 1.
        server.store.put("1001", "pdc/antispam/blocklist/version", "5");
        result = SyncRunner.sync(AntiSpamSyncService.class, "antispam", account, null);

        assertFalse(result.toString(), result.hasError());
        // The local update wrote the integer 3, but the cloud content holds the type as a string,
        // so the test compares against "3".
        assertEquals("3", new JSONObject(server.store.get("1001", "pdc/antispam/blocklist/record/b1"))
                .getJSONObject("content").getString("type"));
    }
}
