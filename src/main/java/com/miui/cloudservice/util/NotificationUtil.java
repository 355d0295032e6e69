/*
 * Forwards each call unchanged to NotificationChannelAdapter, so callers create a channel, set a
 * builder's channel id or rename a channel through one class.
 */
package com.miui.cloudservice.util;

import android.app.Notification;
import android.content.Context;

import miui.cloud.app.NotificationChannelAdapter;

public class NotificationUtil {
    /**
     * The id, name, description and importance pass through exactly as given.
     */
    public static void createNotificationChannel(Context context, String id, String name, String description, int importance) {
        NotificationChannelAdapter.createNotificationChannel(context, id, name, description, importance);
    }

    public static void setChannelId(Notification.Builder builder, String channelId) {
        NotificationChannelAdapter.setChannelId(builder, channelId);
    }

    public static void setChannelName(Context context, String channelId, String channelName) {
        NotificationChannelAdapter.setChannelName(context, channelId, channelName);
    }
}
