// Stand-in for the security center's antispam provider (authority antispam), a host program that
// Robolectric lacks: the block list (numbers and what is blocked from them) with the cloud sync
// columns (sync_id, sync_etag, dirty, deleted).
package localprovider;

public class AntiSpamProvider extends DirtyTableProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE blocklist (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER DEFAULT 0,"
                    + " sync_id TEXT, sync_etag TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
        };
    }
}
