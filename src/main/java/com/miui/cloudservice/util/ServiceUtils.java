package com.miui.cloudservice.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starting another app's setup-time service: the intent for it, and whether a query to it is
 * still pending.
 */
public class ServiceUtils {
    public static void setPendingQuery(Context context, boolean pending) {
        context.getSharedPreferences("service_utils", Context.MODE_PRIVATE).edit()
                .putBoolean("pending_query", pending).apply();
    }

    /** The service of the package that answers the action. */
    public static Intent buildServiceIntent(String packageName, String action) {
        return new Intent(action).setPackage(packageName);
    }
}
