// Stand-in for the maker's sync setting state of an authority (switch on/off and what changed it).
package miui.cloud.sync.data;

public class SyncSettingState {
}
