/*
 * Thin wrapper over FindDeviceSysNotification: showNotification posts a notification under one of
 * two ids and records a stat event, and dismissNotifications removes those two ids plus a third.
 */
package com.miui.cloudservice.finddevice;

import android.content.Context;

import com.miui.cloudservice.stat.StatReporter;

import miui.cloud.finddevice.FindDeviceSysNotification;

public class FindDeviceNotifications {

    public static void showNotification(Context context, String title, String content, boolean isSystem) {
        // isSystem picks id 32, otherwise 16. The last argument is passed through as true on every
        // call.
        FindDeviceSysNotification.Notification notification = new FindDeviceSysNotification.Notification(
                isSystem ? 32 : 16,
                title, content, true);
        FindDeviceSysNotification.show(context, notification);
        // The guide_notification_show event is recorded on every call, whichever id was used.
        StatReporter.recordEvent("category_finddevice", "guide_notification_show");
    }

    public static void dismissNotifications(Context context) {
        FindDeviceSysNotification.dismiss(context, 16);
        FindDeviceSysNotification.dismiss(context, 32);
        FindDeviceSysNotification.dismiss(context, 48);
    }
}
