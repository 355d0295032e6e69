// Stand-in for the sound recorder's provider (authority records), a host program that Robolectric
// lacks: the list of recordings with the cloud sync columns (sync_id, sync_etag, dirty, deleted).
package localprovider;

public class RecordsProvider extends DirtyTableProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, file_path TEXT,"
                    + " duration INTEGER DEFAULT 0, date INTEGER DEFAULT 0, sync_id TEXT, sync_etag TEXT,"
                    + " dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
        };
    }
}
