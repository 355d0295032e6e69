package com.miui.cloudservice.contacts;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The contacts sync option of the settings: full-size photos go up and down on Wi-Fi only.
 */
public class ContactCloudSettings {
    public static final boolean DEFAULT_SYNC_SYNC_DIAPLAY_PHOTO_ON_WIFI = true;

    public static boolean isContactPhotoWifiOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "pref_key_sync_display_photo_on_wifi_only", DEFAULT_SYNC_SYNC_DIAPLAY_PHOTO_ON_WIFI);
    }
}
