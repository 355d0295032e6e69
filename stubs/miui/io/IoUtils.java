// Stand-in for the maker's IO utilities.
package miui.io;

public class IoUtils {

    public static void closeQuietly(AutoCloseable closeable) {
        miui.util.IOUtils.closeQuietly(closeable);
    }
}
