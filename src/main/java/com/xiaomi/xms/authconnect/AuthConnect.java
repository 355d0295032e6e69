/*
 * Static entry points: init prepares the shared manager with the application, and authSync blocks
 * until an auth result or a timeout result is ready.
 */
package com.xiaomi.xms.authconnect;

import android.app.Application;

public class AuthConnect {
    public static void init(Application application) {
        AuthConnectManager.getInstance().initialize(application);
    }

    public static AuthResult authSync(AuthParams params) {
        return AuthConnectManager.getInstance().authSyncWithTimeout(params);
    }
}
