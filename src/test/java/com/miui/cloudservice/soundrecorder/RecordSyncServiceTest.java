/*
 * Checks that RecordSyncService carries a deletion on the phone over to the cloud. A recording is
 * inserted into the local records provider, and a first sync must upload it. After the local row
 * is deleted, a second sync must mark the same cloud record as DELETED. The server is started
 * inside the test and stopped by the @After method.
 */
package com.miui.cloudservice.soundrecorder;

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

import localprovider.RecordsProvider;
import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordSyncServiceTest {
    private CloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRecordingDeletedOnThePhoneIsDeletedInTheCloud() throws Exception {
        server = CloudServer.start();
        Account account = SignIn.as(server, "1001");
        // The local provider is registered under "records", the same authority the syncs below run
        // for.
        Robolectric.setupContentProvider(RecordsProvider.class, "records");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri records = Uri.parse("content://records/records");
        ContentValues memo = new ContentValues();
        memo.put("name", "Voice memo 1");
        memo.put("duration", 42000);
        // The returned row URI is kept so this exact recording can be deleted later.
        Uri row = resolver.insert(records, memo);

        // SyncResult's text is used as the failure message, so a failing sync shows its counts.
        SyncResult first = SyncRunner.sync(RecordSyncService.class, "records", account, null);
        assertFalse(first.toString(), first.hasError());
        // Only one recording exists, so the first key under the record prefix is that recording's
        // key.
        String recordKey = server.store.list("1001", "pdc/records/records/record/").keySet().iterator().next();
        assertEquals("Voice memo 1", new JSONObject(server.store.get("1001", recordKey)).getJSONObject("content").getString("name"));

        resolver.delete(row, null, null);
        SyncResult second = SyncRunner.sync(RecordSyncService.class, "records", account, null);

        assertFalse(second.toString(), second.hasError());
        // The same key is read again. The record stays on the server, with status DELETED, rather
        // than being removed.
        assertEquals("DELETED", new JSONObject(server.store.get("1001", recordKey)).getString("status"));
        // The second sync must not bring the deleted recording back onto the phone.
        try (Cursor c = resolver.query(records, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
