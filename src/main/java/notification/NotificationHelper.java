/*
 * Posts and removes the key pages' notifications on one high-importance channel. Each is keyed by
 * its tag with id 0, so showing a tag again replaces its earlier notification and cancel with the
 * same tag removes it.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.miui.cloudservice.R;

/**
 * The key pages' notifications, one per tag; the title and text come in the extras
 * "extra_device_content_title" and "extra_device_content_text".
 */
public class NotificationHelper {
    static final String CHANNEL = "e2ee";

    public static void show(Context context, String tag, Bundle extras) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Creating the channel on every show is harmless: creating a channel whose id already
        // exists does not reset the importance the user chose.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.e2eeSettingTitle), NotificationManager.IMPORTANCE_HIGH));
        // With auto-cancel, tapping the notification also dismisses it.
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.default_device_icon)
                .setContentTitle(extras.getString("extra_device_content_title"))
                .setContentText(extras.getString("extra_device_content_text"))
                .setAutoCancel(true)
                .build();
        nm.notify(tag, 0, notification);
    }

    public static void cancel(Context context, String tag) {
        // Uses the same id 0 as show, so it removes only what show posted under that tag.
        context.getSystemService(NotificationManager.class).cancel(tag, 0);
    }
}
