// Stand-in for the phone's telephony provider (authorities sms, mms and mms-sms), a host program
// that Robolectric lacks: text messages (content://sms), multimedia messages (content://mms, table
// pdu) and their parts (content://mms/<id>/part), and the conversations, canonical addresses,
// private addresses and SIM cards of mms-sms,
// with the cloud sync columns the maker's provider has (source, marker, bind_id, sync_state, ...).
// A message or conversation the user writes waits for upload (sync_state 0), what the sync adapter
// writes is synced (2); one the user deletes is only marked deleted. An insert asked with need_full_insert_uri answers
// content://<authority>/inserted/<id>, or .../updated/<id> when check_duplication finds the row of
// the same source. Each authority is its own instance: Robolectric.setupContentProvider(
// TelephonyProvider.class, "sms"), then "mms" and "mms-sms".
package localprovider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

public class TelephonyProvider extends TableProvider {
    private static final String SYNC_COLUMNS = "source TEXT, marker TEXT, bind_id INTEGER DEFAULT 0,"
            + " sync_state INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, account TEXT";

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SYNC_COLUMNS + ", thread_id INTEGER DEFAULT 0,"
                    + " address TEXT, type INTEGER DEFAULT 1, date INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0,"
                    + " body TEXT, status INTEGER DEFAULT -1, read INTEGER DEFAULT 0, locked INTEGER DEFAULT 0,"
                    + " mx_status INTEGER DEFAULT 0, timed INTEGER DEFAULT 0, block_type INTEGER DEFAULT 0,"
                    + " sim_id INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SYNC_COLUMNS + ", thread_id INTEGER DEFAULT 0,"
                    + " m_type INTEGER, date INTEGER DEFAULT 0, date_ms_part INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0,"
                    + " sub TEXT, sub_cs INTEGER, st INTEGER, read INTEGER DEFAULT 0, locked INTEGER DEFAULT 0,"
                    + " file_id TEXT, mx_status INTEGER DEFAULT 0, timed INTEGER DEFAULT 0, msg_box INTEGER DEFAULT 1,"
                    + " block_type INTEGER DEFAULT 0, need_download INTEGER DEFAULT 0)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                    + " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, text TEXT)",
            "CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SYNC_COLUMNS
                    + ", recipient_ids TEXT, stick_time INTEGER DEFAULT 0, date INTEGER DEFAULT 0)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE private_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SYNC_COLUMNS + ", address TEXT)",
            "CREATE TABLE sim_cards (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, bind_id INTEGER,"
                    + " marker1 TEXT, marker2 TEXT)",
        };
    }

    @Override
    protected String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        switch (uri.getAuthority()) {
            case "sms":
                return "sms";
            case "mms":
                return "pdu";
            default:
                return first.replace('-', '_');
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if ("pending".equals(table(uri))) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        if ("pdu".equals(table(uri)) && segments.size() == 2 && "part".equals(segments.get(1))) {
            return db.query("part", projection, "mid=" + segments.get(0), null, null, null, sortOrder);
        }
        if ("conversations".equals(table(uri)) && segments.size() == 3 && "recipients".equals(segments.get(2))) {
            return db.query("conversations", projection, "_id=" + segments.get(1), null, null, null, null);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private static boolean isMessageTable(String table) {
        return "sms".equals(table) || "pdu".equals(table) || "conversations".equals(table)
                || "private_addresses".equals(table);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues v = new ContentValues(values);
        // the recipients of a downloaded message pick its conversation on a phone; not kept here
        v.remove("addresses");
        if (isMessageTable(table) && !v.containsKey("sync_state")) {
            v.put("sync_state", isSyncAdapter(uri) ? 2 : 0);
        }
        if (uri.getQueryParameter("need_full_insert_uri") == null) {
            return super.insert(uri, v);
        }
        String source = v.getAsString("source");
        if (uri.getQueryParameter("check_duplication") != null && source != null) {
            List<Long> existing = ids(table, "source=?", new String[] {source});
            if (!existing.isEmpty()) {
                db.update(table, v, "_id=" + existing.get(0), null);
                return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/updated"), existing.get(0));
            }
        }
        long id = db.insertOrThrow(table, null, v);
        notifyChange(uri);
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/inserted"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = new ContentValues(values);
        v.remove("addresses");
        if (isMessageTable(table(uri)) && !v.containsKey("sync_state")) {
            v.put("sync_state", isSyncAdapter(uri) ? 2 : 0);
        }
        return super.update(uri, v, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isMessageTable(table(uri)) && !isSyncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return update(uri, deleted, selection, selectionArgs);
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
