/*
 * Keeps one support flag and one notification timestamp in the "pref_velvator" preferences.
 * isSupported only reads the cached flag, which stays false until refreshSupported has run;
 * refreshSupported asks VelvaTorClient on a background thread and stores the answer. The account
 * argument of isSupported is not used.
 */
package com.miui.cloudservice.security;

import android.accounts.Account;
import android.content.Context;

import com.miui.cloudservice.velvator.base.VelvaTorClient;

import sdk.cloud.common.util.ThreadUtils;
import sdk.cloud.security.error.KeyBagException;

public class VelvaTorSupport {
    public static boolean isSupported(Context context, Account account) {
        return context.getSharedPreferences("pref_velvator", Context.MODE_PRIVATE).getBoolean("key_supported", false);
    }

    public static boolean refreshSupported(Context context, Account account) throws KeyBagException {
        // Fails on the main thread, since the status query that follows is a blocking call.
        ThreadUtils.ensureBackgroundThread();

        // A KeyBagException from the query propagates and leaves the stored flag unchanged.
        boolean supported = VelvaTorClient.create(context, account).queryStatus().isSupported();

        context.getSharedPreferences("pref_velvator", Context.MODE_PRIVATE)
                .edit().putBoolean("key_supported", supported).commit();

        return supported;
    }

    public static long getPush1LastShowTime(Context context) {
        return context.getSharedPreferences("pref_velvator", Context.MODE_PRIVATE).
                getLong("key_push1_last_show_time", 0);
    }

    public static void setPush1LastShowTime(Context context, long value) {
        context.getSharedPreferences("pref_velvator", Context.MODE_PRIVATE)
                .edit().putLong("key_push1_last_show_time", value).commit();
    }

    public static void resetPush1LastShowTime(Context context) {
        // Resetting stores 0, the same value a missing key reads as.
        setPush1LastShowTime(context, 0L);
    }
}
