/*
 * Posts and removes the guide notification through FindDeviceSysNotification, using code 32 when
 * oversea is true and 16 otherwise.
 */
package com.miui.cloudservice.finddevice;

import android.content.Context;

import miui.cloud.finddevice.FindDeviceSysNotification;

public class FindDeviceGuideNotification {
    public static void show(Context context, String title, String contentText, boolean oversea) {
        FindDeviceSysNotification.Notification notification = new FindDeviceSysNotification.Notification(oversea ? 32 : 16, title, contentText, true);
        FindDeviceSysNotification.show(context, notification);
    }

    public static void hide(Context context) {
        // Dismisses codes 16, 32 and 48 in turn, so either code that show can post is cleared.
        FindDeviceSysNotification.dismiss(context, 16);
        FindDeviceSysNotification.dismiss(context, 32);
        FindDeviceSysNotification.dismiss(context, 48);
    }
}
