// Stand-in for the Google One client's sync (cloudsync.CloudSyncManager): Google One's service is not
// here, so a sync fetches nothing; it checks that init came first and counts the syncs run (syncCount()).
package cloudsync;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class CloudSyncManager {
    private static volatile Context context;
    private static final AtomicInteger syncs = new AtomicInteger();

    private CloudSyncManager() {
    }

    public static void init(Context context) {
        CloudSyncManager.context = context.getApplicationContext();
    }

    public static void sync() {
        if (context == null) {
            throw new IllegalStateException("CloudSyncManager used before init");
        }
        syncs.incrementAndGet();
    }

    public static int syncCount() {
        return syncs.get();
    }
}
