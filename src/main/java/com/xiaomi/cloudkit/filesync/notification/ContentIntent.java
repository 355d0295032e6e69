/*
 * Declares one method that builds a PendingIntent from a Context and an int service id.
 */
package com.xiaomi.cloudkit.filesync.notification;

import android.app.PendingIntent;
import android.content.Context;

public interface ContentIntent {
    PendingIntent createPendingIntent(Context context, int serviceId);
}
