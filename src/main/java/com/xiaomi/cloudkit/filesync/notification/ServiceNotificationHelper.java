/*
 * Shows one ongoing notification for running sync tasks, and a dismissible summary when a task
 * finishes. updateServiceStart records the service under its task key and puts it in the
 * foreground with the permanent id. updateServiceProgress always stores the latest info, but
 * reposts that same id only while the key is recorded. updateServiceFinish drops both map entries
 * and may post a result under the cancelable id. Progress stored before a start supplies the text
 * of the starting notification, and all three public methods synchronize on the one shared
 * instance that owns both maps.
 */
package com.xiaomi.cloudkit.filesync.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.miui.cloudservice.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class to show background task notification/progress.
 */
@SuppressWarnings("WeakerAccess")
public class ServiceNotificationHelper {
    /**
     * Maps a task key to the Service started for it; only a key present here lets a progress
     * update repost the foreground notification.
     */
    private final Map startedServices = new HashMap();
    /**
     * Maps a task key to its latest ServiceProgressInfo, kept even before the start so that
     * updateServiceStart can show current counts.
     */
    private final Map pendingNotifications = new HashMap();
    private ServiceNotificationProxy proxy = new DefaultNotificationProxy();

    /**
     * The holder class is initialized on the first call to get, so the instance is created lazily
     * and only once.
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
        // If no progress was recorded for this key, text returns null and the notification carries
        // a title only.
        startedServices.put(syncTask, service);
        service.startForeground(NotificationFactory.PERMANENT_NOTIFICATION_ID,
                build(service, NotificationFactory.ID_NOTIFICATION_CHANNEL_SERVICE, title(syncTask),
                        text(service, (ServiceProgressInfo) pendingNotifications.get(syncTask)), true));
    }

    /**
     * Update service progress
     * @param context Current context
     * @param event event name to indicate this update is about what.
     * @param info see {@link ServiceProgressInfo}
     */
    public synchronized void updateServiceProgress(Context context, String event, ServiceProgressInfo info) {
        pendingNotifications.put(event, info);
        // Progress for a key without a started service is only remembered, not posted.
        if (startedServices.containsKey(event)) {
            manager(context).notify(NotificationFactory.PERMANENT_NOTIFICATION_ID,
                    build(context, NotificationFactory.ID_NOTIFICATION_CHANNEL_SERVICE, title(event),
                            text(context, info), true));
        }
    }

    /**
     * Update service finish
     * @param context Current context
     * @param event event name to indicate this update is about what.
     * @param info see {@link ServiceProgressInfo}
     */
    public synchronized void updateServiceFinish(Context context, String event, ServiceProgressInfo info) {
        // Both entries are dropped even when no summary follows, so later progress for this key is
        // stored but not posted until a new start.
        startedServices.remove(event);
        pendingNotifications.remove(event);
        // A summary needs at least one finished file: success 2 and fail 1 posts one, while 0 and
        // 0, or null info, posts nothing.
        if (info != null && info.success + info.fail > 0) {
            // Any key without "Download" gets the upload-finished title.
            int title = event.contains("Download") ? R.string.cloudkit_notification_download_finished
                    : R.string.cloudkit_notification_upload_finished;
            manager(context).notify(NotificationFactory.CANCELABLE_NOTIFICATION_ID,
                    build(context, NotificationFactory.ID_NOTIFICATION_CHANNEL_REMIND, title,
                            context.getString(R.string.cloudkit_notification_result, info.success, info.fail), false));
        }
    }

    /**
     * "Upload" is checked first, so a key containing both words is titled as uploading; a key with
     * neither word gets the syncing title.
     */
    private static int title(String syncTask) {
        if (syncTask.contains("Upload")) {
            return R.string.cloudkit_notification_uploading;
        }
        return syncTask.contains("Download") ? R.string.cloudkit_notification_downloading
                : R.string.cloudkit_notification_syncing;
    }

    /**
     * Waiting for network takes precedence over the counts; otherwise the counts fill the progress
     * string in the order success, fail, ongoing.
     */
    private static String text(Context context, ServiceProgressInfo info) {
        if (info == null) {
            return null;
        }
        if (info.waitNetwork) {
            return context.getString(R.string.cloudkit_notification_waiting_network);
        }
        return context.getString(R.string.cloudkit_notification_progress, info.success, info.fail, info.ongoing);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the channel on first use: the service id gets low importance and the service name,
     * and any other id gets default importance and the remind name. Ongoing notifications are
     * marked ongoing and never auto-cancel, while all others cancel when tapped.
     */
    private static Notification build(Context context, String channelId, int title, String text, boolean ongoing) {
        NotificationManager manager = manager(context);
        if (manager.getNotificationChannel(channelId) == null) {
            boolean service = NotificationFactory.ID_NOTIFICATION_CHANNEL_SERVICE.equals(channelId);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(service ? R.string.cloudkit_channel_service : R.string.cloudkit_channel_remind),
                    service ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.normal_notification_small_icon)
                .setContentTitle(context.getString(title))
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }


}
