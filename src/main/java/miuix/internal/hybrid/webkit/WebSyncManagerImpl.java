/*
 * Maps the sync manager hooks onto the platform CookieSyncManager; createInstance must run before
 * getInstance or sync2, since both fetch the existing singleton.
 */
package miuix.internal.hybrid.webkit;

import android.content.Context;

import miuix.internal.hybrid.base.WebSyncManager;

public class WebSyncManagerImpl extends WebSyncManager {

    @Override
    public void createInstance(Context context) {
        android.webkit.CookieSyncManager.createInstance(context);
    }

    @Override
    public void getInstance() {
        android.webkit.CookieSyncManager.getInstance();
    }

    @Override
    public void sync2() {
        android.webkit.CookieSyncManager.getInstance().sync();
    }
}
