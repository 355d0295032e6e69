/*
 * Static access to one auto-commit PrefUtilBase bound to the "pref_cloud_service" file, so each
 * save is committed before it returns. contains and getStringSet open that same file by name
 * instead of going through the wrapper.
 */
package com.miui.cloudservice.util;

import android.content.Context;

public class PrefUtils {
    /**
     * The one-argument constructor selects auto-commit, so callers never need commit(), and the
     * shared instance holds no editor between calls.
     */
    private static final PrefUtilBase PREF_UTIL_BASE = new PrefUtilBase("pref_cloud_service");

    public static void saveString(Context context, String key, String value) {
        PREF_UTIL_BASE.saveString(context, key, value);
    }

    public static void remove(Context context, String key) {
        PREF_UTIL_BASE.remove(context, key);
    }

    public static String getString(Context context, String key, String defValue) {
        return PREF_UTIL_BASE.getString(context, key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        PREF_UTIL_BASE.saveLong(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return PREF_UTIL_BASE.getLong(context, key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        PREF_UTIL_BASE.saveBoolean(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PREF_UTIL_BASE.getBoolean(context, key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        PREF_UTIL_BASE.saveInt(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PREF_UTIL_BASE.getInt(context, key, defValue);
    }

    public static boolean contains(Context context, String key) {
        // Uses the same file name literal as PREF_UTIL_BASE; the two must stay equal or this
        // checks a different file.
        return context.getSharedPreferences("pref_cloud_service", Context.MODE_PRIVATE).contains(key);
    }

    public static boolean getBooleanFromDefaultSP(Context context, String key, boolean defValue) {
        // Looks in the app's default preferences, not in "pref_cloud_service".
        return PREF_UTIL_BASE.getBooleanFromDefaultSP(context, key, defValue);
    }

    /** The string set stored under key, empty when there is none. */
    public static java.util.Set<String> getStringSet(Context context, String key) {
        return context.getSharedPreferences("pref_cloud_service", Context.MODE_PRIVATE)
                .getStringSet(key, new java.util.HashSet<String>());
    }
}
