// Stand-in for the maker's broadcast helper; the same as XBroadcast.
package miui.cloud.common;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeoutException;

public class BroadcastHelper {

    public static void syncSendBroadcast(Context context, Intent intent, String permission, long timeoutMillis)
            throws InterruptedException, TimeoutException {
        XBroadcast.syncSendBroadcast(context, intent, permission, timeoutMillis);
    }
}
