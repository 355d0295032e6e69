// Stand-in for the maker's IO utilities.
package miui.io;

public class IoUtils {
}
