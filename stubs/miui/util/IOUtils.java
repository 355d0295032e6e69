// Stand-in for the maker's IO utilities.
package miui.util;

public class IOUtils {

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // quietly
            }
        }
    }
}
