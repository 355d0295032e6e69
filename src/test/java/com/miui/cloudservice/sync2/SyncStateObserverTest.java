/*
 * Registers a SyncStateObserver with counting callbacks and sends it three broadcasts: a SIM
 * insertion, a status-info change and a login change. Across them, the observer must report two
 * state changes and one completed sync. A proxy IContentService is put in the service manager
 * first, so the observer's listener registration has a content service to call. Each broadcast is
 * followed by a looper idle, and the observer is unregistered before the counts are checked.
 */
package com.miui.cloudservice.sync2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IContentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SyncStateObserverTest {
    /**
     * Counts onStateChanged calls.
     */
    private int stateChanges;
    /**
     * Counts onSyncCompleted calls.
     */
    private int completions;

    /** The system's content service, which takes the sync status listener. */
    private static void installContentService() {
        // A dynamic proxy that answers false for boolean methods, 0 for int methods and null for
        // anything else.
        IContentService service = (IContentService) Proxy.newProxyInstance(IContentService.class.getClassLoader(),
                new Class<?>[] {IContentService.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE
                                : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
        // Registered under the binder name content, so lookups of that service get the proxy.
        ShadowServiceManager.addBinderService("content", IContentService.class, service);
    }

    @Test
    public void simAndStatusBroadcastsReachTheCallback() {
        installContentService();
        SystemProperties.set("ro.miui.ui.version.code", "14");
        Application app = RuntimeEnvironment.getApplication();
        SyncStateObserver observer = new SyncStateObserver();
        observer.setCallback(new SyncStateObserver.SyncStateCallback() {
            @Override
            public void onStateChanged() {
                stateChanges++;
            }

            @Override
            public void onSyncCompleted() {
                completions++;
            }
        });
        // Registration has to come after the proxy is installed and the version property is set.
        observer.registerAll(app);

        app.sendBroadcast(new Intent("com.xiaomi.X_SIM_INSERTED").putExtra("slot_id", 0).putExtra("sim_id", "hash-of-sim"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED").putExtra("extra_update_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        observer.unregisterAll(app);

        // The three broadcasts together must give two state changes and one completion; the
        // callbacks ran during the idles, so the counts are final here.
        assertEquals(2, stateChanges);
        assertEquals(1, completions);
    }
}
