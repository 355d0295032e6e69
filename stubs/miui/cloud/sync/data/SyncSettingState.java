// Stand-in for the maker's record of an authority's last sync switch change (what changed it, to which state, when).
package miui.cloud.sync.data;

public class SyncSettingState {
    public final String source;
    public final boolean enabled;
    public final long time;

    public SyncSettingState(String source, boolean enabled, long time) {
        this.source = source;
        this.enabled = enabled;
        this.time = time;
    }
}
