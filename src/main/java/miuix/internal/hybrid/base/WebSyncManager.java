/*
 * Abstract hooks for creating, fetching and syncing a platform sync manager instance.
 */
package miuix.internal.hybrid.base;

import android.content.Context;

public abstract class WebSyncManager {
    /**
     * create a sync manager instance.
     */
    public abstract void createInstance(Context context);

    public abstract void getInstance();

    public abstract void sync2();
}
