// Stand-in for the maker's sync state change log.
package miui.cloud.util;

public class SyncStateChangedHelper {
}
