// Stand-in for the maker's sync utilities.
package miui.cloud.util;

public class MiCloudSyncUtils {
}
