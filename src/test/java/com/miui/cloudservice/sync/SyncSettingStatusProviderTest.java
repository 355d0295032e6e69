/*
 * Checks row handling in the sync setting status provider. Inserting the same authority twice must
 * leave one row with the later state. Delete must report how many rows it removed, and update must
 * throw.
 */
package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingStatusProviderTest {
    private static final Uri URI = Uri.parse("content://com.miui.cloudservice.SyncSettingStatusProvider");

    /**
     * Builds an insert row from the authority, its sync state and a fixed change source, using
     * SyncStatusDbHelper's column names.
     */
    private static ContentValues row(String authority, int status) {
        ContentValues v = new ContentValues();
        v.put(SyncStatusDbHelper.KEY_AUTHORITY, authority);
        v.put(SyncStatusDbHelper.KEY_SYNC_STATE, status);
        v.put(SyncStatusDbHelper.KEY_CHANGE_SOURCE, "settings");
        return v;
    }

    @Test
    public void insertingAnAuthorityAgainReplacesItsRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(URI, row("com.android.contacts", 1));
        // Same authority with state 0; the query below expects one row holding 0, so this insert
        // replaces the first row.
        resolver.insert(URI, row("com.android.contacts", 0));
        resolver.insert(URI, row("notes", 1));
        try (Cursor c = resolver.query(URI, null, "authority=?", new String[] {"com.android.contacts"}, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow(SyncStatusDbHelper.KEY_SYNC_STATE)));
        }
        // Notes was inserted once, so exactly one row is deleted.
        assertEquals(1, resolver.delete(URI, "authority=?", new String[] {"notes"}));
        // Update is expected to throw a RuntimeException even with no selection.
        assertThrows(RuntimeException.class, () -> resolver.update(URI, row("notes", 1), null, null));
    }
}
