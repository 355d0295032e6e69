/*
 * Forwards channel creation, a builder's channel id and a channel's new name to
 * NotificationChannelAdapter. Every argument passes through unchanged, and no checks are added
 * here.
 */
package com.miui.cloudservice.util;

import android.app.Notification;
import android.content.Context;

import miui.cloud.app.NotificationChannelAdapter;

public class NotificationChannelUtils {
    public static void createChannel(Context context, String id, String name, String groupId, int importance) {
        NotificationChannelAdapter.createNotificationChannel(context, id, name, groupId, importance);
    }

    public static void setNotificationChannelId(Notification.Builder builder, String channelId) {
        NotificationChannelAdapter.setChannelId(builder, channelId);
    }

    public static void setNotificationChannelName(Context context, String channelId, String channelName) {
        NotificationChannelAdapter.setChannelName(context, channelId, channelName);
    }
}
