/*
 * Exercises the stats content provider through a ContentResolver, with the path after BASE
 * choosing the behaviour. "internal" keeps sync-setting rows that can be queried and deleted,
 * records an open_sync_auto event and rejects update. The report paths open_switch_state and
 * open_sync_result record one event each and return the caller's uri. An unknown path returns null
 * on insert, and a query on a report path returns null. The @Before sign-in clears MiStat, so each
 * test reads only its own events.
 */
package com.miui.cloudservice.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatProviderTest {
    /**
     * Provider authority with a trailing slash, so each test appends only the path.
     */
    private static final String BASE = "content://com.miui.cloudservice.StatProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void signIn() {
        Stats.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSyncSettingIsKeptAnsweredAndRecorded() {
        ContentValues setting = new ContentValues();
        setting.put("authority", "com.android.contacts");
        setting.put("status", true);
        setting.put("change_source", "settings");

        // For "internal", insert answers with a row uri whose id is positive.
        Uri row = resolver.insert(Uri.parse(BASE + "internal"), setting);

        assertTrue(ContentUris.parseId(row) > 0);
        try (Cursor c = resolver.query(Uri.parse(BASE + "internal"), null, "authority=?", new String[] {"com.android.contacts"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("settings", c.getString(c.getColumnIndexOrThrow("change_source")));
        }
        // The event name is derived from the authority with dots turned into underscores
        // ("com.android.contacts" → "com_android_contacts"). The value joins change_source and
        // status: "settings" with true gives "settings_open".
        assertEquals("settings_open", Stats.params("category_open_sync_auto/category_open_sync_auto_com_android_contacts")
                .get("param_open_sync_auto"));
        // Deleting by the same selection removes exactly the one row inserted above.
        assertEquals(1, resolver.delete(Uri.parse(BASE + "internal"), "authority=?", new String[] {"com.android.contacts"}));
        // Update is not supported on this path, and the failure reaches the caller as a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> resolver.update(Uri.parse(BASE + "internal"), setting, null, null));
    }

    @Test
    public void reportPathsRecordTheirEventAndAnswerTheCallersUri() {
        ContentValues master = new ContentValues();
        master.put("status", false);
        master.put("change_source", "widget");
        Uri uri = Uri.parse(BASE + "open_switch_state");
        // A report path hands back the very uri it was given rather than a row uri; here "widget"
        // with false gives "widget_close".
        assertEquals(uri, resolver.insert(uri, master));
        assertEquals("widget_close", Stats.params("category_open_master_sync_auto/category_open_master_sync_auto_key_open_master_sync_auto")
                .get("param_open_master_sync_auto"));

        ContentValues result = new ContentValues();
        result.put("brivator_force", true);
        result.put("brivator_ignore_wifi_settings", false);
        result.put("brivator_ignore_battery_low", true);
        result.put("stat_key_sync_successful", false);
        result.put("stat_key_sync_reason", "network");
        result.put("stat_key_sync_authority", "notes");
        resolver.insert(Uri.parse(BASE + "open_sync_result"), result);
        // The whole result is recorded under the single_sync_force key, with booleans mapped to
        // words: false → "value_negative", true → "value_positive".
        java.util.Map<String, Object> sent = Stats.params("category_single_sync_result/category_single_sync_result_key_single_sync_force");
        assertEquals("notes", sent.get("param_authority"));
        assertEquals("value_negative", sent.get("param_is_successful"));
        assertEquals("network", sent.get("param_sync_reason"));
        assertEquals("value_positive", sent.get("param_ignore_battery_low"));

        // Paths the provider does not know yield null instead of throwing.
        assertNull(resolver.insert(Uri.parse(BASE + "unknown"), result));
        // Report paths are write-only, so a query returns no cursor.
        assertNull(resolver.query(Uri.parse(BASE + "open_sync_result"), null, null, null, null));
    }
}
