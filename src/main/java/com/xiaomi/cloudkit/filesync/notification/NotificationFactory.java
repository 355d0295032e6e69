/*
 * Holds shared constants: two notification ids and two channel id strings.
 * ServiceNotificationHelper uses them when it posts notifications and creates channels.
 */
package com.xiaomi.cloudkit.filesync.notification;

public class NotificationFactory {
    public static final int PERMANENT_NOTIFICATION_ID = 200;
    public static final int CANCELABLE_NOTIFICATION_ID = 201;
    public static final String ID_NOTIFICATION_CHANNEL_SERVICE = "ID_NOTIFICATION_CHANNEL_SERVICE";
    public static final String ID_NOTIFICATION_CHANNEL_REMIND = "ID_NOTIFICATION_CHANNEL_REMIND";
}
