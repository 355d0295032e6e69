// Stand-in for the maker's system helper.
package miui.cloud.util;

public class SysHelper {
}
