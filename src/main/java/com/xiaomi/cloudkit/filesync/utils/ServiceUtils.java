package com.xiaomi.cloudkit.filesync.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the service that hosts a file session; the service shows its notification in the
 * foreground as soon as it is created (ServiceNotificationHelper.updateServiceStart).
 */
public class ServiceUtils {
    public static void send(Context context, Class<?> service, Bundle extras) {
        Intent intent = new Intent(context, service);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startForegroundService(intent);
    }
}
