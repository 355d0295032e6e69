package com.miui.cloudservice.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The SMS sync option of the settings: multimedia messages go up and down on Wi-Fi only (the SMS
 * sync settings' switch, which the SMS sync adapter reads too).
 */
public class SmsCloudSettings {
    public static boolean isSmsMmsWifiOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_sync_mms_under_wifi", true);
    }
}
