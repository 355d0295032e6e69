package com.miui.cloudservice.util;

import android.content.Context;

import com.miui.cloudservice.calllog.CallLogBinder;
import com.miui.cloudservice.notes.NotesUtils;

/**
 * Forgets what this device kept for the account that signed out: the sync marks of its data
 * (so the next account starts with a full sync) and its cached member and quota state.
 */
public class LocalDataCleaner {
    private static final String[] ACCOUNT_PREFS = {"pref_member_vipname", "pref_member_level",
            "pref_member_vip_name_language", "pref_full_last_time", "pref_low_last_time",
            "pref_show_warn_low_storage_last_time", "pref_get_free_space_last_time"};

    public static void clearLocalData(Context context) {
        context.getSharedPreferences("call_log_sync_keys", Context.MODE_PRIVATE).edit().clear().commit();
        CallLogBinder.clearBindId(context);
        NotesUtils.setSyncedBefore(context, false);
        context.getSharedPreferences("WebMessagingServiceStorage", Context.MODE_PRIVATE).edit().clear().commit();
        for (String key : ACCOUNT_PREFS) {
            PrefUtils.remove(context, key);
        }
    }
}
