// Stand-in for the maker's SPN helper.
package miui.util;

public class SpnUtils {
}
