/*
 * Reads whether MMS sync is limited to Wi-Fi, treating a preference that was never set as true.
 */
package com.miui.cloudservice.util;

import android.content.Context;

public class MmsWifiSyncPrefs {
    public static boolean isMmsSyncOnlyUnderWifi(Context context) {
        return CloudServicePrefs.getDefaultBoolean(context, "pref_key_sync_mms_under_wifi", true);
    }
}
