package com.miui.cloudservice.util;

import android.content.Context;

import com.miui.cloudservice.cloudcontrol.ConfigManager;

import app.sync.util.SyncSettings;

/**
 * Whether cloud sync (and with it the cloud storage it fills) runs: allowed by the cloud control
 * policy, and switched on by the user.
 */
public class StorageHelper {
    public static boolean isSupported(Context context) {
        return ConfigManager.getInstance().loadConfig(context).isAllEnabled();
    }

    public static boolean isEnabled(Context context) {
        return SyncSettings.isMasterSyncAutomatically();
    }
}
