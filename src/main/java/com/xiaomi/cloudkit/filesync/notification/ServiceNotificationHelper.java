package com.xiaomi.cloudkit.filesync.notification;

import android.app.Service;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class to show background task notification/progress.
 */
@SuppressWarnings("WeakerAccess")
public class ServiceNotificationHelper {
    private final Map startedServices = new HashMap();
    private final Map pendingNotifications = new HashMap();
    private ServiceNotificationProxy proxy = new DefaultNotificationProxy();

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and exactly once, thread-safely, without locking.
     */
    private static class SingletonHolder {
        private final static ServiceNotificationHelper instance = new ServiceNotificationHelper();

        static ServiceNotificationHelper get() {
            return instance;
        }
    }

    public static ServiceNotificationHelper getInstance() {
        return SingletonHolder.get();
    }

    /**
     * The constructor is private so getInstance is the only way to obtain the helper.
     */
    private ServiceNotificationHelper() {

    }

    private static class DefaultNotificationProxy implements ServiceNotificationProxy {

    }

    /**
     * Called when a background service starts.
     * @param service The service that is starting to execute
     * @param syncTask A string task description.
     */
    public synchronized void updateServiceStart(Service service, String syncTask) {

    }

    /**
     * Update service progress
     * @param context Current context
     * @param event event name to indicate this update is about what.
     * @param info see {@link ServiceProgressInfo}
     */
    public synchronized void updateServiceProgress(Context context, String event, ServiceProgressInfo info) {

    }

    /**
     * Update service finish
     * @param context Current context
     * @param event event name to indicate this update is about what.
     * @param info see {@link ServiceProgressInfo}
     */
    public synchronized void updateServiceFinish(Context context, String event, ServiceProgressInfo info) {

    }


}
