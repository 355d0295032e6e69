// Stand-in for the phone's contacts provider (authority com.android.contacts), a host program that
// Robolectric lacks: raw contacts, their data rows, groups, the sync state of each account and the
// raw_contact_entities view that RawContacts.newEntityIterator reads, the received cloud cards
// (miprofile, miprofile_numbers) and, under profile/, the user's own contact. As on a phone, a change
// that is not made as a sync adapter (caller_is_syncadapter) marks the raw contact or group dirty, and
// a delete then only marks it deleted; every change raises the raw contact's or group's version. Each
// raw contact is its own contact (contact_id) until an aggregation exception keeps it together with another.
package localprovider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;
import java.util.stream.Stream;

public class ContactsProvider extends TableProvider {
    private static final String SYNC_COLUMNS = "sourceid TEXT, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0,"
            + " deleted INTEGER DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
            + " account_name TEXT, account_type TEXT, data_set TEXT";
    private static final String DATA_COLUMNS = "mimetype, is_primary, is_super_primary, data_version, res_package,"
            + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13,"
            + " data14, data15, data_sync1, data_sync2, data_sync3, data_sync4";

    private ContactsProvider profile;

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SYNC_COLUMNS
                    + ", starred INTEGER DEFAULT 0, custom_ringtone TEXT, contact_id INTEGER, aggregation_mode INTEGER DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                    + " data_version INTEGER DEFAULT 0, res_package TEXT, data1, data2, data3, data4, data5, data6,"
                    + " data7, data8, data9, data10, data11, data12, data13, data14, data15, data_sync1, data_sync2,"
                    + " data_sync3, data_sync4)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SYNC_COLUMNS
                    + ", title TEXT, notes TEXT, system_id TEXT, group_visible INTEGER DEFAULT 0,"
                    + " should_sync INTEGER DEFAULT 1, favorites INTEGER DEFAULT 0, auto_add INTEGER DEFAULT 0,"
                    + " group_is_read_only INTEGER DEFAULT 0)",
            "CREATE TABLE syncstate (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " data BLOB, UNIQUE (account_name, account_type) ON CONFLICT REPLACE)",
            "CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r.sourceid, r.version, r.dirty, r.deleted,"
                    + " r.sync1, r.sync2, r.sync3, r.sync4, r.account_name, r.account_type, r.data_set, r.starred,"
                    + " r.custom_ringtone, r.contact_id, d._id AS data_id, " + prefixed("d.", DATA_COLUMNS)
                    + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id",
            "CREATE VIEW phones AS SELECT d._id AS _id, d.data1 AS data1, d.data2 AS data2, r.contact_id AS contact_id,"
                    + " COALESCE((SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype ="
                    + " 'vnd.android.cursor.item/name'), d.data1) AS display_name, NULL AS photo_uri,"
                    + " COALESCE((SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype ="
                    + " 'vnd.android.cursor.item/name'), d.data1) AS sort_key"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2' AND r.deleted = 0",
            "CREATE VIEW view_data AS SELECT d.*, r.account_name, r.account_type, r.data_set, r.sourceid, r.starred,"
                    + " r.contact_id, r.contact_id AS lookup FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id",
            "CREATE TABLE miprofile (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, type TEXT, name TEXT, json TEXT,"
                    + " read INTEGER DEFAULT 0, expireTime INTEGER, createTime INTEGER, acceptTime INTEGER, status TEXT,"
                    + " hasUpdate INTEGER DEFAULT 0)",
            "CREATE TABLE miprofile_numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, number TEXT)",
            "CREATE VIEW view_miprofile_numbers AS SELECT n.*, p.type, p.status FROM miprofile_numbers n"
                    + " LEFT JOIN miprofile p ON p.sid = n.sid",
        };
    }

    private static String prefixed(String prefix, String columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns.split(",\\s*")) {
            sb.append(sb.length() > 0 ? ", " : "").append(prefix).append(column);
        }
        return sb.toString();
    }

    @Override
    protected String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        // the sync adapter's marks on call logs (partial_calls) are kept by the call log app, not here
        return "partial_calls".equals(first) ? null : first;
    }

    /** The raw contact whose data rows the uri names (raw_contacts/<id>/data), or null. */
    private static String rawContactOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 3 && "raw_contacts".equals(segments.get(0)) && "data".equals(segments.get(2))
                ? segments.get(1) : null;
    }

    /**
     * The provider of the user's own contact for a profile/<path> uri, else null: the same tables kept
     * apart, as a phone keeps the profile in a database of its own.
     */
    private synchronized ContactsProvider profileOf(Uri uri) {
        if (!"profile".equals(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0))) {
            return null;
        }
        if (profile == null) {
            profile = new ContactsProvider();
            profile.attachInfo(getContext(), null);
        }
        return profile;
    }

    /** profile/<path> as <path>, the uri the profile's provider serves. */
    private static Uri belowProfile(Uri uri) {
        return uri.buildUpon().encodedPath(uri.getEncodedPath().substring("/profile".length())).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (profileOf(uri) != null) {
            return profile.query(belowProfile(uri), projection, selection, selectionArgs, sortOrder);
        }
        String rawContact = rawContactOf(uri);
        if (rawContact != null) {
            String[] args = Stream.concat(Stream.of(rawContact), Stream.of(selectionArgs == null ? new String[0] : selectionArgs))
                    .toArray(String[]::new);
            return query(uri.buildUpon().path("data").build(), projection,
                    "raw_contact_id=?" + (selection == null ? "" : " AND (" + selection + ")"), args, sortOrder);
        }
        if ("miprofile_numbers".equals(table(uri))) {
            // a card's numbers are read with the card's type and status
            return db.query("view_miprofile_numbers", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        }
        if ("raw_contact_entities".equals(table(uri))) {
            // the entity iterator reads each raw contact's rows together
            return db.query("raw_contact_entities", projection, selection, selectionArgs, null, null, "_id, data_id");
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && "data".equals(segments.get(0)) && "phones".equals(segments.get(1))) {
            // the phone numbers with their contact's name; data/phones/filter/<text> keeps those matching the text
            String filter = segments.size() == 4 && "filter".equals(segments.get(2)) ? segments.get(3) : null;
            String where = filter == null ? selection : "(display_name LIKE ? OR data1 LIKE ?)"
                    + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = selectionArgs;
            if (filter != null) {
                args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
                args[0] = "%" + filter + "%";
                args[1] = "%" + filter + "%";
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
                }
            }
            return db.query("phones", projection, where, args, null, null, sortOrder);
        }
        if ("data".equals(table(uri))) {
            // data rows are read with their raw contact's account
            return db.query("view_data", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (profileOf(uri) != null) {
            Uri row = profile.insert(belowProfile(uri), values);
            return row == null ? null : Uri.parse("content://" + uri.getAuthority() + "/profile" + row.getPath());
        }
        String table = table(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (rawContactOf(uri) != null) {
            v.put("raw_contact_id", Long.parseLong(rawContactOf(uri)));
            return insert(uri.buildUpon().path("data").build(), v);
        }
        boolean syncAdapter = isSyncAdapter(uri);
        if (("raw_contacts".equals(table) || "groups".equals(table))) {
            if (uri.getQueryParameter("account_name") != null) {
                v.put("account_name", uri.getQueryParameter("account_name"));
                v.put("account_type", uri.getQueryParameter("account_type"));
            }
            if (!syncAdapter && !v.containsKey("dirty")) {
                v.put("dirty", 1);
            }
        }
        Uri result = super.insert(uri, v);
        if ("data".equals(table)) {
            touch(v.getAsLong("raw_contact_id"), syncAdapter);
        } else if ("raw_contacts".equals(table)) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {ContentUris.parseId(result)});
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (profileOf(uri) != null) {
            return profile.update(belowProfile(uri), values, selection, selectionArgs);
        }
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        if ("aggregation_exceptions".equals(table)) {
            return keepTogether(values);
        }
        boolean syncAdapter = isSyncAdapter(uri);
        if ("data".equals(table)) {
            List<Long> rawContacts = rawContactsOf(where(uri, selection), selectionArgs);
            int count = super.update(uri, values, selection, selectionArgs);
            for (long id : rawContacts) {
                touch(id, syncAdapter);
            }
            return count;
        }
        if ("raw_contacts".equals(table) || "groups".equals(table)) {
            List<Long> ids = ids(table, where(uri, selection), selectionArgs);
            for (long id : ids) {
                ContentValues v = new ContentValues(values);
                if (!syncAdapter && !v.containsKey("dirty")) {
                    v.put("dirty", 1);
                }
                db.update(table, v, "_id=" + id, null);
                db.execSQL("UPDATE " + table + " SET version = version + 1 WHERE _id=" + id);
            }
            notifyChange(uri);
            return ids.size();
        }
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (profileOf(uri) != null) {
            return profile.delete(belowProfile(uri), selection, selectionArgs);
        }
        String table = table(uri);
        boolean syncAdapter = isSyncAdapter(uri);
        if ("raw_contacts".equals(table) || "groups".equals(table)) {
            List<Long> ids = ids(table, where(uri, selection), selectionArgs);
            for (long id : ids) {
                if (syncAdapter) {
                    db.delete(table, "_id=" + id, null);
                    if ("raw_contacts".equals(table)) {
                        db.delete("data", "raw_contact_id=" + id, null);
                    }
                } else {
                    db.execSQL("UPDATE " + table + " SET deleted = 1, dirty = 1, version = version + 1 WHERE _id=" + id);
                }
            }
            notifyChange(uri);
            return ids.size();
        }
        if ("data".equals(table)) {
            List<Long> rawContacts = rawContactsOf(where(uri, selection), selectionArgs);
            int count = super.delete(uri, selection, selectionArgs);
            for (long id : rawContacts) {
                touch(id, syncAdapter);
            }
            return count;
        }
        return super.delete(uri, selection, selectionArgs);
    }

    /**
     * An aggregation exception of type TYPE_KEEP_TOGETHER: the second raw contact's contact joins the
     * first one's. Answers the raw contacts moved, 0 for another type or a raw contact that isn't there.
     */
    private int keepTogether(ContentValues values) {
        Integer type = values.getAsInteger(ContactsContract.AggregationExceptions.TYPE);
        if (type == null || type != ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER) {
            return 0;
        }
        ContentValues joined = new ContentValues();
        String[] args = {values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1)};
        try (Cursor c = db.query("raw_contacts", new String[] {"contact_id"}, "_id=?", args, null, null, null)) {
            if (!c.moveToFirst()) {
                return 0;
            }
            joined.put("contact_id", c.getLong(0));
        }
        int count = db.update("raw_contacts", joined, "contact_id = (SELECT contact_id FROM raw_contacts WHERE _id=?)",
                new String[] {values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2)});
        notifyChange(ContactsContract.AUTHORITY_URI);
        return count;
    }

    private List<Long> rawContactsOf(String selection, String[] selectionArgs) {
        List<Long> ids = new java.util.ArrayList<>();
        try (Cursor c = db.query(true, "data", new String[] {"raw_contact_id"}, selection, selectionArgs, null, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /** A data row of the raw contact changed: a new version, dirty unless the sync adapter changed it. */
    private void touch(Long rawContactId, boolean syncAdapter) {
        if (rawContactId != null) {
            db.execSQL("UPDATE raw_contacts SET version = version + 1" + (syncAdapter ? "" : ", dirty = 1")
                    + " WHERE _id=" + rawContactId);
        }
    }
}
