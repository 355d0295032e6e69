package com.miui.cloudservice.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {
    /**
     * Falls back to the library's "none" type when there is no active network.
     */
    public static int getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        int type = miui.cloud.net.ConnectivityManager.get_TYPE_NONE();
        if (info != null) {
            type = info.getType();
        }
        return type;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline rather than failing.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static void openWifiSettings(Context context) {
        startActivityByAction(context, Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * Uses the given context directly, so a non-activity context may need a new-task flag that is
     * not set here.
     */
    private static void startActivityByAction(Context context, String action) {
        Intent intent = new Intent(action);
        context.startActivity(intent);
    }
}
