// Stand-in for the phone's calendar provider (authority com.android.calendar), a host program that
// Robolectric lacks: the calendars of each account and their events, with the sync columns of
// CalendarContract (_sync_id, sync_data1, dirty, deleted).
package localprovider;

import android.content.ContentValues;
import android.net.Uri;

public class CalendarProvider extends DirtyTableProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " name TEXT, calendar_displayName TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                    + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                    + " allDay INTEGER DEFAULT 0, rrule TEXT, eventTimezone TEXT, _sync_id TEXT, sync_data1 TEXT,"
                    + " dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
        };
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if ("calendars".equals(table(uri)) && uri.getQueryParameter("account_name") != null) {
            v.put("account_name", uri.getQueryParameter("account_name"));
            v.put("account_type", uri.getQueryParameter("account_type"));
        }
        return super.insert(uri, v);
    }
}
