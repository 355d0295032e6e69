// Stand-in for the phone's call log provider (authority call_log), a host program that Robolectric
// lacks: the calls with the sync columns the cloud sync uses (source_id, sync_1, the bind id in
// my_number, mark_deleted) and the SIM slot of each call (simid). A call the user deletes is only
// marked deleted until the sync adapter removes it.
package localprovider;

import android.content.ContentValues;
import android.net.Uri;

public class CallsProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER,"
                    + " duration INTEGER DEFAULT 0, simid INTEGER DEFAULT 0, source_id TEXT, sync_1 TEXT,"
                    + " mark_deleted INTEGER DEFAULT 0, my_number TEXT, firewalltype INTEGER DEFAULT 0,"
                    + " forwarded_call INTEGER DEFAULT 0)",
        };
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isSyncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put("mark_deleted", 1);
            return update(uri, deleted, selection, selectionArgs);
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
