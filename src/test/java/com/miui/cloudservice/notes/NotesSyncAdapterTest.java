/*
 * Robolectric test of the notes sync adapter against a CloudServer with account "1001", the
 * NotesProvider under the Notes authority and a fixed device id. It inserts one local note with
 * its text data row, seeds one server note along with the tag and id counters, and runs a single
 * sync. It then checks that the local note was uploaded as item 6 and marked as synced, and that
 * the server note was downloaded with its text.
 */
package com.miui.cloudservice.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;

import localprovider.NotesProvider;
import localserver.CloudServer;

import miui.provider.Notes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesSyncAdapterTest {
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(NotesProvider.class, Notes.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        // The TelephonyManager shadow gets a fixed device id before any sync runs.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncUploadsTheNewNoteAndDownloadsTheServersOnes() throws Exception {
        ContentValues note = new ContentValues();
        note.put("type", 0);
        note.put("parent_id", 0);
        note.put("snippet", "Buy milk");
        note.put("created_date", 1000L);
        note.put("modified_date", 2000L);
        // The new row id is the last path segment of the returned URI; it links the data row below
        // to this note.
        long local = Long.parseLong(resolver.insert(Notes.CONTENT_NOTE_URI, note).getLastPathSegment());
        ContentValues text = new ContentValues();
        text.put("note_id", local);
        // The note's text lives in a separate data row tied to it by note_id, while the note row
        // carries only the snippet.
        text.put("mime_type", "vnd.android.cursor.item/text_note");
        text.put("content", "Buy milk");
        resolver.insert(Notes.CONTENT_DATA_URI, text);
        // another device of the account uploaded this note before
        server.store.put("1001", "note/item/5", new JSONObject().put("type", "note").put("content", new JSONObject()
                .put("id", 5).put("tag", 3).put("type", "note").put("status", "normal").put("folderId", 0)
                .put("colorId", 1).put("createDate", 500L).put("modifyDate", 600L).put("content", "Call Ann")).toString());
        // The counters are set to tag 3 and last id 5, so the uploaded note is expected to get id
        // 6.
        server.store.put("1001", "note/tag", "3");
        server.store.put("1001", "note/id", "5");

        // Runs one sync of the notes authority for the signed-in account.
        SyncResult result = SyncRunner.sync(NotesSyncService.class, Notes.AUTHORITY, account, null);

        assertFalse(result.toString(), result.hasError());
        JSONObject uploaded = new JSONObject(server.store.get("1001", "note/item/6")).getJSONObject("content");
        assertEquals("Buy milk", uploaded.getString("content"));
        // Only type=0 rows are read, ordered by _id: first the local note, which was inserted
        // first, then the downloaded one.
        try (Cursor c = resolver.query(Notes.CONTENT_NOTE_URI, new String[] {"_id", "sync_id", "local_modified"},
                "type=0", null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(local, c.getLong(0));
            // sync_id 6 ties the local note to its new server item, and local_modified is expected
            // to drop to 0 after the upload.
            assertEquals(6, c.getLong(1));
            assertEquals(0, c.getInt(2));
            c.moveToNext();
            // The second row is the server note with id 5; its text is looked up in the data table
            // by that row's own _id.
            assertEquals(5, c.getLong(1));
            try (Cursor d = resolver.query(Notes.CONTENT_DATA_URI, new String[] {"content"}, "note_id=?",
                    new String[] {c.getString(0)}, null)) {
                d.moveToFirst();
                assertEquals("Call Ann", d.getString(0));
            }
        }
    }
}
