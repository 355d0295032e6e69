/*
 * Builds an explicit intent for the given service class, adds the extras only when they are not
 * null, and starts it with startService.
 */
package com.xiaomi.cloudkit.dbsync.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the service that hosts a session.
 */
public class ServiceUtils {
    public static void send(Context context, Class<?> service, Bundle extras) {
        Intent intent = new Intent(context, service);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }
}
