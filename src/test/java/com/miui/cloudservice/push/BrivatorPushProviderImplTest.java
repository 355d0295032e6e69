/*
 * Checks that BrivatorPushProviderImpl answers a query with one row per sync item it knows. Each
 * row has type "p" and a watermark taken from the sync tag cache provider. The nested SyncTagCache
 * answers every query with the same two rows whatever the arguments. One row is unbound (bind id
 * -1) and one is bound to a sub item (bind id 7). That lets the test tell apart a watermark that
 * is used from one that is ignored.
 */
package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import com.miui.cloudservice.OtherAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrivatorPushProviderImplTest {
    /** The sync tag cache: each sync item's last watermark, some bound to a sub item. */
    public static class SyncTagCache extends OtherAppProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each row is an item name, the id of the sub item it is bound to (-1 for none), and
            // the last watermark.
            MatrixCursor cursor = new MatrixCursor(new String[] {"sync_id", "sync_bind_id", "sync_data"});
            cursor.addRow(new Object[] {"brivator.gallery.sync", -1L, 42L});
            cursor.addRow(new Object[] {"brivator.kit.music.default.sync", 7L, 99L});
            return cursor;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushFrameworkReadsEverySyncItemsWatermark() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        // Registered under the authority the provider under test has to read for the gallery
        // watermark to come through.
        Robolectric.setupContentProvider(SyncTagCache.class, "com.miui.cloudservice.SyncTagCacheProvider");
        Robolectric.setupContentProvider(BrivatorPushProviderImpl.class, "com.miui.cloudservice.BrivatorPushProviderImpl");

        Map<String, Long> watermarks = new HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.miui.cloudservice.BrivatorPushProviderImpl"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Rows are keyed by name, so a duplicate name would keep only its last watermark.
                watermarks.put(cursor.getString(cursor.getColumnIndex("name")), cursor.getLong(cursor.getColumnIndex("watermark")));
                assertEquals("p", cursor.getString(cursor.getColumnIndex("type")));
            }
        }

        // 29 rows, far more than the cache holds, so items the cache lacks are still listed.
        assertEquals(29, watermarks.size());
        assertEquals(42L, (long) watermarks.get("brivator.gallery.sync"));
        // A watermark bound to a sub item is not the item's own.
        assertEquals(0L, (long) watermarks.get("brivator.kit.music.default.sync"));
        // Contact sync has no cache row at all and gets the same 0 as a bound row.
        assertEquals(0L, (long) watermarks.get("brivator.contact.sync"));
    }
}
