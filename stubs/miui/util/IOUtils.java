// Stand-in for the maker's IO utilities.
package miui.util;

public class IOUtils {
}
