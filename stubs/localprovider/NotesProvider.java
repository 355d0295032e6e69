// Stand-in for the Notes app's provider (authority "notes"), a host program that Robolectric lacks:
// notes and folders (table note, type 0 a note and 1 a folder), their data rows (table data, with
// the file of a file row kept beside the database) and the sync account (table account). A change
// not made as the sync adapter raises the note's version and marks it locally modified (a data row
// it writes, dirty);
// "data/missed" lists the file rows whose file is not on the device yet.
package localprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Keeps notes and folders, their data rows and the sync account in in-memory SQLite tables. Reads
 * of note go through folder_view, which adds each row's count of child notes as notes_count, and
 * data/missed returns the data rows with a file_id whose file notes_data_<_id> is absent from the
 * files directory. Outside the sync adapter, an inserted or updated note gets local_modified and
 * an inserted data row gets dirty unless the values set them. Updating a note, inserting a data
 * row or updating one outside the sync adapter raises the note's version.
 */
public class NotesProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER DEFAULT 0, parent_id INTEGER DEFAULT 0,"
                    + " alert_date INTEGER DEFAULT 0, bg_color_id INTEGER DEFAULT 0, created_date INTEGER DEFAULT 0,"
                    + " modified_date INTEGER DEFAULT 0, sync_id INTEGER DEFAULT 0, sync_tag TEXT, local_modified INTEGER DEFAULT 0,"
                    + " origin_parent_id INTEGER DEFAULT 0, version INTEGER DEFAULT 1, snippet TEXT DEFAULT '', subject TEXT,"
                    + " stick_date INTEGER DEFAULT 0, account_id INTEGER DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER, mime_type TEXT, content TEXT,"
                    + " data1, data2, data3, data4, data5, file_id TEXT, dirty INTEGER DEFAULT 0)",
            "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, data TEXT)",
            "CREATE VIEW folder_view AS SELECT n.*, (SELECT COUNT(*) FROM note c WHERE c.parent_id = n._id) AS notes_count"
                    + " FROM note n",
        };
    }

    private File fileOf(long dataId) {
        return new File(getContext().getFilesDir(), "notes_data_" + dataId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("note".equals(table(uri))) {
            return db.query("folder_view", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        }
        if ("data".equals(table(uri)) && "missed".equals(uri.getLastPathSegment())) {
            android.database.MatrixCursor missed = new android.database.MatrixCursor(projection);
            try (Cursor c = db.query("data", projection, "file_id IS NOT NULL AND file_id != ''", null, null, null, null)) {
                while (c.moveToNext()) {
                    if (!fileOf(c.getLong(c.getColumnIndexOrThrow("_id"))).exists()) {
                        Object[] row = new Object[projection.length];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
                        }
                        missed.addRow(row);
                    }
                }
            }
            return missed;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if ("note".equals(table(uri)) && !isSyncAdapter(uri) && !v.containsKey("local_modified")) {
            v.put("local_modified", 1);
        }
        if ("data".equals(table(uri)) && !isSyncAdapter(uri) && !v.containsKey("dirty")) {
            v.put("dirty", 1);
        }
        Uri result = super.insert(uri, v);
        if ("data".equals(table(uri))) {
            touch(v.getAsLong("note_id"), isSyncAdapter(uri));
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if ("note".equals(table)) {
            List<Long> ids = ids("note", where(uri, selection), selectionArgs);
            for (long id : ids) {
                ContentValues v = new ContentValues(values);
                if (!isSyncAdapter(uri) && !v.containsKey("local_modified")) {
                    v.put("local_modified", 1);
                }
                db.update("note", v, "_id=" + id, null);
                db.execSQL("UPDATE note SET version = version + 1 WHERE _id=" + id);
            }
            notifyChange(uri);
            return ids.size();
        }
        int count = super.update(uri, values, selection, selectionArgs);
        if ("data".equals(table) && !isSyncAdapter(uri)) {
            try (Cursor c = db.query("data", new String[] {"note_id"}, where(uri, selection), selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    touch(c.getLong(0), false);
                }
            }
        }
        return count;
    }

    /** A data row of the note changed: a new version, locally modified unless the sync adapter changed it. */
    private void touch(Long noteId, boolean syncAdapter) {
        if (noteId != null) {
            db.execSQL("UPDATE note SET version = version + 1" + (syncAdapter ? "" : ", local_modified = 1")
                    + " WHERE _id=" + noteId);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(rowId(uri));
        try {
            if (mode.contains("w") && !file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
