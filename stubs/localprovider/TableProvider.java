// Stand-in base for the phone's own content providers that Robolectric lacks (contacts, telephony,
// call log, notes, Wi-Fi): each is a host program of the device, here a plain SQLite database in
// memory whose tables the provider's paths name. A path "<table>/<id>" is the row with that _id.
// Tests install a provider with Robolectric.setupContentProvider(Class, authority).
package localprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TableProvider extends ContentProvider {
    protected SQLiteDatabase db;

    /** The CREATE TABLE and CREATE VIEW statements of the provider's database. */
    protected abstract String[] schema();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    /** The table a uri names: its first path segment. */
    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The row id a uri names ("<table>/<id>", or "<id>" where the authority names the table), or -1. */
    protected static long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return TextUtils.isDigitsOnly(last) && !last.isEmpty() ? Long.parseLong(last) : -1;
    }

    protected static String where(Uri uri, String selection) {
        long id = rowId(uri);
        if (id < 0) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
    }

    protected static boolean isSyncAdapter(Uri uri) {
        String value = uri.getQueryParameter("caller_is_syncadapter");
        return "true".equals(value) || "1".equals(value);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, null, values == null ? new ContentValues() : values);
        notifyChange(uri);
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/" + table), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, where(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), where(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    /** The _ids of the table's rows that match. */
    protected List<Long> ids(String table, String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.query(table, new String[] {"_id"}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }
}
