// Stand-in for the maker's notification channel helper (NotificationManager channels).
package miui.cloud.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Creates the channel directly through Android's NotificationManager. The fourth argument becomes
 * the group only when a group with exactly that id already exists; otherwise it is stored as the
 * description.
 */
public class NotificationChannelAdapter {

    /** Creates the channel; the fourth argument names its group (made if missing) or, when no such group is wanted, is its description. */
    public static void createNotificationChannel(Context context, String id, String name, String groupOrDescription, int importance) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        if (groupOrDescription != null) {
            boolean isGroup = false;
            for (NotificationChannelGroup group : nm.getNotificationChannelGroups()) {
                isGroup |= groupOrDescription.equals(group.getId());
            }
            if (isGroup) {
                channel.setGroup(groupOrDescription);
            } else {
                channel.setDescription(groupOrDescription);
            }
        }
        nm.createNotificationChannel(channel);
    }

    public static void setChannelId(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    public static void setChannelName(Context context, String channelId, String channelName) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        if (channel != null) {
            channel.setName(channelName);
            nm.createNotificationChannel(channel);
        }
    }
}
