// Stand-in for the maker's cloud sync utilities.
package miui.cloud;

public class CloudSyncUtils {
}
