// Stand-in for the maker's sync info of an account (last sync time and member level).
package miui.cloud.sync;

public class SyncInfo {
    public final long lastSyncTime;
    public final String level;

    public SyncInfo(long lastSyncTime, String level) {
        this.lastSyncTime = lastSyncTime;
        this.level = level;
    }
}
