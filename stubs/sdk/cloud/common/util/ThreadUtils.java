// Stand-in for the cloud SDK's sdk.cloud.common.util.ThreadUtils: guards calls that block on the network.
package sdk.cloud.common.util;

import android.os.Looper;

public class ThreadUtils {
    public static void ensureBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }
}
