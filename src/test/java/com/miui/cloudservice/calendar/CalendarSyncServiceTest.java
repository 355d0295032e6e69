/*
 * Checks that one calendar sync both uploads a locally created event and downloads an event that
 * exists only on the cloud server. Setup starts the local cloud server, signs in user 1001, and
 * mounts the local CalendarProvider at the calendar authority. The single test then checks the
 * server's records and the local Events table after one SyncRunner pass.
 */
package com.miui.cloudservice.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncRunner;

import java.util.Map;

import localprovider.CalendarProvider;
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
public class CalendarSyncServiceTest {
    private CloudServer server;
    private Account account;
    private ContentResolver resolver;

    /**
     * Runs before each test, so every test gets a fresh server, a fresh sign-in, and a newly
     * mounted provider.
     */
    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncUploadsTheNewEventAndDownloadsTheCloudsOnes() throws Exception {
        ContentValues calendar = new ContentValues();
        // The calendar belongs to the signed-in account by name and type, which ties its events to
        // that account's sync.
        calendar.put("account_name", account.name);
        calendar.put("account_type", account.type);
        long calendarId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar));
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Dentist");
        // Start and end are 3,600,000 ms apart, so the event is one hour long.
        event.put("dtstart", 1700000000000L);
        event.put("dtend", 1700003600000L);
        resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // The cloud event starts at 1700100000000, which is 100,000,000 ms after the local one.
        // Its times are strings in the cloud JSON, not longs.
        server.store.put("1001", "pdc/calendar/events/record/r9", new JSONObject().put("eTag", 1).put("id", "r9")
                .put("type", "events").put("status", "NORMAL").put("content", new JSONObject().put("title", "Team lunch")
                        .put("dtstart", "1700100000000").put("dtend", "1700103600000")).toString());
        // The events list version is 1, matching record r9's eTag.
        server.store.put("1001", "pdc/calendar/events/version", "1");

        SyncResult result = SyncRunner.sync(CalendarSyncService.class, CalendarContract.AUTHORITY, account, null);

        assertFalse(result.toString(), result.hasError());
        boolean uploaded = false;
        // The uploaded record's id is chosen during sync, so the test scans every record under the
        // prefix and looks for the title instead of reading a known key.
        for (Map.Entry<String, String> e : server.store.list("1001", "pdc/calendar/events/record/").entrySet()) {
            uploaded |= "Dentist".equals(new JSONObject(e.getValue()).getJSONObject("content").optString("title"));
        }
        assertEquals(true, uploaded);
        // Sorting by dtstart puts Dentist, at 1700000000000, before Team lunch, at 1700100000000,
        // so the row order below is fixed.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {"title", "_sync_id", "dirty", "calendar_id"},
                null, null, "dtstart")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Dentist", c.getString(0));
            // Dentist has been uploaded, so it must no longer be marked dirty.
            assertEquals(0, c.getInt(2));
            c.moveToNext();
            assertEquals("Team lunch", c.getString(0));
            // The downloaded event takes the cloud id r9 as its _sync_id and is placed in the
            // calendar created above.
            assertEquals("r9", c.getString(1));
            assertEquals(calendarId, c.getLong(3));
        }
    }
}
