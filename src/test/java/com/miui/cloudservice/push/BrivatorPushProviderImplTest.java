package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrivatorPushProviderImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static ContentValues tag(String syncId, long bindId, long data) {
        ContentValues values = new ContentValues();
        values.put("sync_id", syncId);
        values.put("sync_bind_id", bindId);
        values.put("sync_data", data);
        return values;
    }

    @Test
    public void pushFrameworkReadsEverySyncItemsWatermark() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        // the gallery and music apps write their watermarks to the sync tag cache
        Uri cache = Uri.parse("content://com.miui.cloudservice.SyncTagCacheProvider");
        app.getContentResolver().insert(cache, tag("brivator.gallery.sync", -1L, 42L));
        app.getContentResolver().insert(cache, tag("brivator.kit.music.default.sync", 7L, 99L));
        Robolectric.setupContentProvider(BrivatorPushProviderImpl.class, "com.miui.cloudservice.BrivatorPushProviderImpl");

        Map<String, Long> watermarks = new HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.miui.cloudservice.BrivatorPushProviderImpl"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                watermarks.put(cursor.getString(cursor.getColumnIndex("name")), cursor.getLong(cursor.getColumnIndex("watermark")));
                assertEquals("p", cursor.getString(cursor.getColumnIndex("type")));
            }
        }

        assertEquals(29, watermarks.size());
        assertEquals(42L, (long) watermarks.get("brivator.gallery.sync"));
        // A watermark bound to a sub item is not the item's own.
        assertEquals(0L, (long) watermarks.get("brivator.kit.music.default.sync"));
        assertEquals(0L, (long) watermarks.get("brivator.contact.sync"));
    }
}
