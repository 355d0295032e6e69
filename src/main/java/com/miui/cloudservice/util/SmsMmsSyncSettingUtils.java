/*
 * Reads the boolean under "pref_key_sync_mms_under_wifi" from the default preferences, so an unset
 * key yields true.
 */
package com.miui.cloudservice.util;

import android.content.Context;

public class SmsMmsSyncSettingUtils {
    public static boolean isOnlySyncMmsOnWifiOn(Context context) {
        return PrefUtils.getBooleanFromDefaultSP(context, "pref_key_sync_mms_under_wifi", true);
    }
}
