// Stand-in for the maker's broadcast helper: sends an ordered broadcast and waits until every receiver had it.
package miui.cloud.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Waits for the ordered broadcast's result receiver, which runs on one shared handler thread
 * started on first use. A timeout throws but does not stop the broadcast.
 */
public class XBroadcast {

    private static HandlerThread sResultThread;

    public static void syncSendBroadcast(Context context, Intent intent, String permission, long timeoutMillis)
            throws InterruptedException, TimeoutException {
        final CountDownLatch done = new CountDownLatch(1);
        context.sendOrderedBroadcast(intent, permission, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                done.countDown();
            }
        }, resultHandler(), 0, null, null);
        if (!done.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("broadcast not finished in " + timeoutMillis + " ms: " + intent);
        }
    }

    private static synchronized Handler resultHandler() {
        if (sResultThread == null) {
            sResultThread = new HandlerThread("XBroadcast");
            sResultThread.start();
        }
        return new Handler(sResultThread.getLooper());
    }
}
