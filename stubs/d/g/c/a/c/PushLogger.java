// Stand-in for the MiPush SDK's internal logger, PushLogger.
package d.g.c.a.c;

import android.util.Log;

public class PushLogger {
    public static void log(String message) {
        Log.i("MiPush", message);
    }
}
