// Stand-in for the maker's miuix.core.util.IOUtils (obfuscated miuix.core.util.d): closes streams and cursors.
package miuix.core.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    private IOUtils() {
    }

    /** Closes c when it is not null, ignoring a failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do: the resource is released either way
            }
        }
    }
}
