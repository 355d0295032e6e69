package com.xiaomi.xms.base;

import android.app.Application;
import android.content.Context;

/**
 * Base API class. All service connection and disconnection operate must go through this class.
 */
public class XmsBase {
    /**
     * The Android application where api called.
     */
    private static volatile Application application;

    /**
     * Connect service in background.
     */
    public static void connectInBackground(Connection connection) {
        if (connection == null) {
            return;
        }

        final Connection finalConnection = connection;

        // The connect call runs on the executor because connect must not run on the main thread.
        TaskExecutor.execute(() -> connect(finalConnection));
    }

    /**
     * Disconnect server in background.
     */
    public static void disconnectInBackground(Connection connection) {
        if (connection == null) {
            return;
        }

        final Connection finalConnection = connection;

        // Disconnecting likewise goes through the executor to stay off the main thread.
        TaskExecutor.execute(() -> disconnect(finalConnection));
    }

    /**
     * Get Android context.
     */
    static Context getContext() {
        if (application == null) {
            // Any path that needs a context fails fast until init() has stored the application.
            throw new IllegalStateException("Need call XmsBase.init() first!");
        }

        return application;
    }

    /**
     * Sets the application used by the API.
     *
     * This method must be called before the context is needed. The most common place is you application's
     * onCreate() method. E.g.
     *
     * <pre>
     * public class MyApp extend Application {
     *     public void onCreate() {
     *         super.onCreate();
     *         XmsBase.init(this);
     *     }
     * }
     * </pre>
     *
     * @param app Current Android application.
     */
    public static void init(Application app) {
        if (app == null) {
            // Null is rejected here so getContext never hands out a null context.
            throw new NullPointerException("XmsBase.init() application can not be null.");
        }

        application = app;
    }

    /**
     * Check the connection is alive, remote service is running.
     */
    public static boolean isConnected(Connection connection) {
        if (connection == null) {
            // A null connection is reported as not connected instead of reaching the manager.
            return false;
        }

        return ConnectionManager.getInstance().isConnected(connection);
    }

    /**
     * 连接服务，请勿在主线程调用
     */
    private static void connect(Connection connection) {
        // This blocks while binding, so it is only reached through connectInBackground.
        ConnectionManager.getInstance().connect(connection);
    }

    /**
     * 断开服务，请勿在主线程调用
     */
    private static void disconnect(Connection connection) {
        ConnectionManager.getInstance().disconnect(connection);
    }
}
