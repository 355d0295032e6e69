// Stand-in for the maker's find-device system notification: posts and removes it with the NotificationManager, its type as id.
package miui.cloud.finddevice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification type serves as the notify id, so showing a type again replaces its notification
 * and dismiss cancels by that number. The channel is created on the first show.
 */
public class FindDeviceSysNotification {

    private static final String CHANNEL_ID = "find_device_sys";

    public static class Notification {
        public final int type;
        public final String title;
        public final String content;
        public final boolean autoCancel;

        public Notification(int type, String title, String content, boolean autoCancel) {
            this.type = type;
            this.title = title;
            this.content = content;
            this.autoCancel = autoCancel;
        }
    }

    public static void show(Context context, Notification notification) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Find device", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_sys_warning;
        nm.notify(notification.type, new android.app.Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(notification.title)
                .setContentText(notification.content)
                .setAutoCancel(notification.autoCancel)
                .build());
    }

    public static void dismiss(Context context, int type) {
        context.getSystemService(NotificationManager.class).cancel(type);
    }
}
